/*
 * Runs a ThreadBoundTask's inner task while marking the current thread as the dispatcher's running
 * thread, with the optional observer called before and after.
 */
package com.apptimize;

class ReentrantTaskRunner extends Task{
        
		final ThreadBoundTask threadBound;
        ReentrantTaskRunner(ThreadBoundTask threadBound) {
        	super();
        	this.threadBound = threadBound;
        }

        @Override
        public void run() {
            // Locking on this instance means two threads cannot run the same runner at once.
            synchronized (this) {
                // The previous running thread is saved and restored in finally, so after a nested
                // run returns, the outer thread is marked again, even if the inner task throws.
                Thread prevThread = threadBound.dispatcher.runningThread;
                threadBound.dispatcher.runningThread = Thread.currentThread();
                try {
                    if (AgentHooks.observer != null) AgentHooks.observer.beforeTask(threadBound.runnable);
                    threadBound.runnable.run();
                } finally {
                    if (AgentHooks.observer != null) AgentHooks.observer.afterTask();
                    threadBound.dispatcher.runningThread = prevThread;
                }
            }
        }
    }
