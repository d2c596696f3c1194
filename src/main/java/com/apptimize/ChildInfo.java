package com.apptimize;

import android.view.ViewGroup;

/** The child count of a view group, for the hierarchy JSON. */
class ChildInfo {
    static int describe(ViewGroup group) {
        return group.getChildCount();
    }
}
