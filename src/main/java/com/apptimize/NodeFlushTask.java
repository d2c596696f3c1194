/*
 * Fires the end rules of one ViewNode when run, the same work NodeFinishTask does.
 */
package com.apptimize;

class NodeFlushTask extends Task {
        final ViewFactory owner;
        final ViewNode node;
        NodeFlushTask(ViewFactory owner, ViewNode node) {
        	super();
        	this.owner = owner;
        	this.node = node;
        }
		@Override public void run() {
            node.fireEndRules();
		}
	}
