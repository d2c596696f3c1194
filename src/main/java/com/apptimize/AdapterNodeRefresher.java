/*
 * Deferred refresh of one AdapterViewNode; run calls refresh on the node and does not use the
 * owning AdapterHost.
 */
package com.apptimize;

class AdapterNodeRefresher extends Task {
        final AdapterHost owner;
        final AdapterViewNode adapterViewNode;
        AdapterNodeRefresher(AdapterHost owner, AdapterViewNode adapterViewNode) {
        	super();
        	this.owner = owner;
        	this.adapterViewNode = adapterViewNode;
        }
		@Override public void run() {
            adapterViewNode.refresh();
		}
	}
