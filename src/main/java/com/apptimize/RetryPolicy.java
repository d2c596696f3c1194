package com.apptimize;

/** How a built record is retried; the builders give none. */
public interface RetryPolicy {
}
