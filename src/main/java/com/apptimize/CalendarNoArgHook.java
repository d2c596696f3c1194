package com.apptimize;

/** Stand-in: self-test hook on the no-argument calendar method (see CalendarIntPairHook). */
class CalendarNoArgHook extends CalendarIntPairHook {
}
