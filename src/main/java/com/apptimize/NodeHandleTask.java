/*
 * Fires the start rules of one ViewNode when the task runs, alongside a ViewHook reference.
 */
package com.apptimize;

/*package*/ class NodeHandleTask extends Task {
    final ViewHook outer;
    final ViewNode node;
    NodeHandleTask(ViewHook outer, ViewNode node) {
    	super();
    	this.outer = outer;
    	this.node = node;
    }
    @Override public void run() {
        node.fireStartRules();
    }
}
