package com.apptimize;

class NodeFinishTask extends Task {
    final ViewNodeHost outer;
    final ViewNode node;
    NodeFinishTask(ViewNodeHost outer, ViewNode node) {
    	super();
    	this.outer = outer;
    	this.node = node;
    }
    @Override public void run() {
        node.flush();
    }
}
