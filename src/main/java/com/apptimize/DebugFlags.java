package com.apptimize;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

/** Where a view sits in its window, and its resource name, for the hierarchy JSON. */
class DebugFlags {
    static boolean bypassFlag;

    /** What to add to the view's left/top to get its place in the window. */
    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    /** The view's id resource name, or null. */
    static String getDebugInfo(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
