package com.apptimize;

/** Log tag of the ellipsize-name table (qi). */
class pd {
    static final String a = pd.class.getSimpleName();
}
