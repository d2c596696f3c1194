/*
 * Timer contract with a readable delay plus start, stop and reset controls.
 */
package com.apptimize;

public interface TaskTimer {
	long getDelay();

	void start();

	void stop();

	void reset();
}
