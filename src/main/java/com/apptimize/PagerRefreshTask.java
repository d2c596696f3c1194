/*
 * Deferred call to refresh on one Client when the task runs.
 */
package com.apptimize;

    class PagerRefreshTask extends Task{
        final Client client;
        PagerRefreshTask(Client client) {
        	super();
        	this.client = client;
        }
        @Override public void run() {
        	client.refresh();
        }
    }
