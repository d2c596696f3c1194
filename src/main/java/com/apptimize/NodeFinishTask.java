/*
 * Deferred call that fires the end rules of one ViewNode when the task runs.
 */
package com.apptimize;

class NodeFinishTask extends Task {
    final ViewFactory outer;
    final ViewNode node;
    NodeFinishTask(ViewFactory outer, ViewNode node) {
    	super();
    	this.outer = outer;
    	this.node = node;
    }
    @Override public void run() {
        node.fireEndRules();
    }
}
