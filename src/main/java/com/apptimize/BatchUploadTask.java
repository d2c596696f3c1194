/*
 * Deferred call to UploadManager.upload with the URI and batch number fixed at construction, so
 * the upload runs on whichever thread executes this task.
 */
package com.apptimize;

import java.net.URI;

class BatchUploadTask extends Task {
    final UploadManager manager;
    final URI uri;
    final int batchNumber;

    BatchUploadTask(UploadManager manager, URI uri, int batchNumber) {
    	super();
    	this.manager = manager;
    	this.uri = uri;
    	this.batchNumber = batchNumber;
    }

    @Override public void run() {
        manager.upload(uri, batchNumber);
    }
}
