/*
 * Writes one value into one view property through its OverrideKey when the task runs, so the write
 * can be queued instead of made immediately.
 */
package com.apptimize;

import android.view.View;

class PropertySetTask extends Task{
        final ViewTracker tracker;
        final OverrideKey runnableProperty;
        final View view;
        final Object value;

        PropertySetTask(ViewTracker tracker, OverrideKey runnableProperty, View view, Object value) {
        	super();
        	this.tracker = tracker;
        	this.runnableProperty = runnableProperty;
        	this.view = view;
        	this.value = value;
        }

        @Override public void run() {
            runnableProperty.write(view, value);
        }
    }
