package com.apptimize;

class NodeFlushTask extends Task {
        final NodeHost owner;
        final ViewNode node;
        NodeFlushTask(NodeHost owner, ViewNode node) {
        	super();
        	this.owner = owner;
        	this.node = node;
        }
		@Override public void run() {
            node.flush();
		}
	}
