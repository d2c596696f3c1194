package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/** The SDK's single worker thread: tasks run one at a time, in the order they were queued. */
class TaskQueue {
    private static final String TAG = TaskQueue.class.getSimpleName();
    private static TaskQueue instance;

    volatile Thread thread;
    volatile long threadId;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    private TaskQueue() {
        CountDownLatch started = new CountDownLatch(1);
        Thread worker = new NamedThread(new ThreadStartTask(this, started), TAG);
        worker.setDaemon(true);
        worker.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    boolean isWorkerThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task at once on the worker, otherwise queues it and waits until it has run. */
    static void execute(Task task) {
        TaskQueue queue = getInstance();
        if (queue.isWorkerThread()) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(task, null);
        queue.tasks.add(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        }
    }

    /** Queues the task and returns at once. */
    static void submit(Task task) {
        getInstance().tasks.add(task);
    }

    void runLoop() {
        PollTask step = new PollTask(this);
        while (true) {
            step.run();
        }
    }

    /** Takes the next task, waiting for one, and runs it; a failing task does not stop the worker. */
    void poll() {
        try {
            tasks.take().run();
        } catch (InterruptedException e) {
            Thread.interrupted();
        } catch (Throwable t) {
            SdkLogger.errorTagged(TAG, String.valueOf(t), t);
        }
    }
}
