/*
 * Calls the reporter's report with a stored activity, screenshot and view hierarchy, using false
 * as the last flag: the same call ScreenshotReportTask makes after sending its message.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotRetryTask extends Task {
        final ViewHierarchyReporter reporter;
        final Activity activity;
        final Bitmap shotBitmap;
        final JSONArray viewHierarchy;

        ScreenshotRetryTask(ViewHierarchyReporter reporter, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        	super();
        	this.reporter = reporter;
        	this.activity = activity;
        	this.shotBitmap = shotBitmap;
        	this.viewHierarchy = viewHierarchy;
        }

        @Override public void run() {
            reporter.report(activity, shotBitmap, viewHierarchy, false);
        }
    }
