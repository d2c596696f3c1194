/*
 * Task whose run does nothing; it only keeps a reference to a BitmapDrawableLoader.
 */
package com.apptimize;

/*package*/ class NoOpTask extends Task {
    final BitmapDrawableLoader loader;

    /* package */ NoOpTask(BitmapDrawableLoader loader) {
    	super();
    	this.loader = loader;
    }

    @Override public void run() { }
}
