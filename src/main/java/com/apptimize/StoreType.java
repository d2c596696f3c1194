package com.apptimize;

/** Which of the two databases a store uses. */
enum StoreType {
    PRIMARY,
    SECONDARY
}
