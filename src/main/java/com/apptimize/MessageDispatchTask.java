/*
 * Hands one JSON message to Client.dispatchMessage for the forwarding listener's client, so
 * dispatch happens on the thread that runs the task.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask extends Task{
    final ForwardingListener outer;
    final JSONObject message;
    MessageDispatchTask(ForwardingListener outer, JSONObject message) {
    	super();
    	this.outer = outer;
    	this.message = message;
    }
    @Override public void run() {
    	Client.dispatchMessage(outer.client, message);
    }
}
