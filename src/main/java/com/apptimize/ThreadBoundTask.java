/*
 * When run, posts a ReentrantTaskRunner wrapping this task to Dispatcher.mainThread, and that
 * runner then runs the stored task.
 */
package com.apptimize;

class ThreadBoundTask extends Task{
    final Task runnable;
    final Dispatcher dispatcher;

    ThreadBoundTask(Dispatcher dispatcher, Task runnable) {
    	super();
    	this.dispatcher = dispatcher;
    	this.runnable = runnable;
    }

    @Override public void run() {
        MainThreadPoster.post(Dispatcher.mainThread, new ReentrantTaskRunner(this));
    }
}
