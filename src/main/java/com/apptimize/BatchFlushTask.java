/*
 * Runs the callbacks queued under one batch number in a BitmapDrawableLoader, in list order, on
 * whichever thread runs this task.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushTask extends Task {
    final BitmapDrawableLoader loader;
    final int batchNumber;
    BatchFlushTask(BitmapDrawableLoader loader, int batchNumber) {
    	super();
    	this.loader = loader;
    	this.batchNumber = batchNumber;
    }
    @Override public void run() {
        int prohibit = BitmapDrawableLoader.prohibitLoadAccess;
        // The entry is removed before its callbacks run, so a repeated flush of the same batch, or
        // an unknown batch number, gets null and does nothing.
        List pending = (List) loader.callbacks.remove(Integer.valueOf(batchNumber));
        if (pending != null) {
            Iterator iterator = pending.iterator();
            while (iterator.hasNext()) {
                ((Task) iterator.next()).run();
                if (prohibit != 0) break;
            }
        }
    }
}
