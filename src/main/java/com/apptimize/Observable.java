package com.apptimize;

/** Marker for components that report the app's activity lifecycle. */
public interface Observable {
}
