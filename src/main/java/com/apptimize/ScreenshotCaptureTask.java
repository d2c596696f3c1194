/*
 * Passes one activity and screenshot bitmap to the reporter's report method, with no view
 * hierarchy and true as the final flag.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotCaptureTask extends Task {
        final ViewHierarchyReporter reporter;
        final Activity activity;
        final Bitmap shotBitmap;

        ScreenshotCaptureTask(ViewHierarchyReporter reporter, Activity activity, Bitmap shotBitmap) {
        	super();
        	this.reporter = reporter;
        	this.activity = activity;
        	this.shotBitmap = shotBitmap;
        }

        @Override public void run() {
            reporter.report(activity, shotBitmap, null, true);
        }
    }
