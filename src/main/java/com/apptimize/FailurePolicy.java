package com.apptimize;

/**
 * What a multi-part fetch does when one part fails.
 */
enum FailurePolicy {
    CONTINUE, ABORT
}
