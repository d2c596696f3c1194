package com.apptimize;

import java.util.Date;

/** A Date made from boxed milliseconds. */
class LongDate extends Date {
    LongDate(final Long milliseconds, final Object unused) {
        super(milliseconds);
    }
}
