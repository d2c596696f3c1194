package com.apptimize;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the view layer's tasks on the main (UI) thread, where view properties are read and written.
 * Every task runs through {@link ThreadBoundTask}, which records the running thread in
 * {@link #runningThread} while it runs.
 */
class Dispatcher {
    /** Tag under which {@link MainThreadPoster} logs failures of posted tasks. */
    static final String mainThread = Dispatcher.class.getSimpleName();

    volatile Thread runningThread;
    /** Tasks waiting for a resumed activity. */
    final List<ActivityTask> activityTasks = new CopyOnWriteArrayList<>();
    /** The resumed activity, as told by {@link ResumeWatcher}. */
    volatile WeakReference<Activity> resumed = new WeakReference<>(null);

    /** Runs the task later on the main thread. */
    void post(Task task) {
        new ThreadBoundTask(this, task).run();
    }

    /** Runs the task on the main thread after the tasks already posted. */
    void schedule(Task task) {
        post(task);
    }

    /** Runs the task now, on this thread, as the dispatcher's running task. */
    void execute(Task task) {
        new ReentrantTaskRunner(new ThreadBoundTask(this, task)).run();
    }

    /** Runs the task now if this is the main thread, else posts it. */
    void enqueue(Task task) {
        if (isMainThread()) {
            execute(task);
        } else {
            post(task);
        }
    }

    /** Runs the task on the view's thread once the view is attached. */
    void postToView(View view, Task task) {
        view.post(new RunnableForwardTask(this, task));
    }

    /** Runs the task after the view's pending layout. */
    void postLayout(View view, Task task) {
        view.requestLayout();
        postToView(view, task);
    }

    /** Checks that views are read on the main thread. */
    void sync() {
        if (!isMainThread()) {
            throw new IllegalStateException();
        }
    }

    /** Checks that views are written on the main thread. */
    void prepare() {
        sync();
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task with the resumed activity: now (posted) if there is one, else on the next resume. */
    void runOnActivity(ActivityTask task) {
        activityTasks.add(task);
        Activity activity = resumed.get();
        if (activity != null) {
            new ActivityScheduledTask(this, activity).run();
        }
    }

    /** Runs the tasks that waited for an activity against {@code activity} (main thread). */
    static void resumeActivity(Dispatcher dispatcher, Activity activity) {
        for (ActivityTask task : dispatcher.activityTasks) {
            dispatcher.activityTasks.remove(task);
            new ActivityBoundTask(dispatcher, task, activity).run();
        }
    }
}
