/*
 * When run, puts a stored task onto a Dispatcher's queue, adding a hop before the task itself
 * executes.
 */
package com.apptimize;

class RunnableForwardTask extends Task {
    final Dispatcher dispatcher;
    final Task runnable;

    RunnableForwardTask(Dispatcher dispatcher, Task runnable) {
    	super();
    	this.dispatcher = dispatcher;
    	this.runnable = runnable;
    }
    
    @Override public void run() {
        dispatcher.enqueue(runnable);
    }
}
