/*
 * Returns the drawable wrapped by an InsetDrawable; the lint suppression allows getDrawable below
 * its API level.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class InsetDrawableHelper {

    @SuppressLint("NewApi")
    public static Drawable unwrapInset(InsetDrawable drawable) {
        return drawable.getDrawable();
    }
}
