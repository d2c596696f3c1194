package com.apptimize;

import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The SDK's worker facade: runs tasks on the TaskQueue thread and keeps the objects synced across processes. */
class Scheduler {
    static boolean altFlow;
    static boolean flag;
    static ExecutorService executor = Executors.newCachedThreadPool();
    static ScheduledExecutorService defaultScheduler = Executors.newSingleThreadScheduledExecutor();

    private final TaskQueue queue;
    /** Synced objects by key, filled by MethodRegistrar.build. */
    private final Map<String, EventUploader> registry = new HashMap<>();
    private ServiceBridge bridge;

    Scheduler(TaskQueue queue) {
        this.queue = queue;
    }

    /** Runs the task inline on the worker, otherwise queues it and waits. */
    void execute(Task task) {
        TaskQueue.execute(task);
    }

    boolean isOnThread() {
        return queue.isWorkerThread();
    }

    void checkThread() {
        if (!isOnThread()) {
            throw new IllegalStateException();
        }
    }

    /** Whether this process hosts ApptimizeService, so changes are applied here rather than sent to it. */
    boolean isReady() {
        return ApptimizeService.running;
    }

    void setBridge(ServiceBridge bridge) {
        this.bridge = bridge;
        ApptimizeService.scheduler = this;
    }

    synchronized void register(EventUploader uploader) {
        registry.put(uploader.getKey(), uploader);
    }

    synchronized EventUploader get(String key) {
        return registry.get(key);
    }

    /** Sends a change of a synced object to the service. */
    void publish(String key, String method, long checksum, Object[] args) {
        if (bridge != null) {
            bridge.sendTrackEvent(key, method, checksum, args);
        }
    }

    /** Host side of a track message: applies another process's change here, then tells the others to reload. */
    void dispatchTrack(Message msg) {
        Bundle b = msg.getData();
        EventUploader uploader = get(b.getString(ServiceBridge.STRINGS[12]));
        // A change made in this process is applied already: applying it again would call publish again, and so on.
        if (uploader != null && b.getInt(ServiceBridge.STRINGS[11]) != android.os.Process.myPid()) {
            uploader.invoke(b.getString(ServiceBridge.STRINGS[14]), (Object[]) b.getSerializable(ServiceBridge.STRINGS[13]));
        }
        ApptimizeService.relay(msg);
    }

    /** Host side of a value message: the other processes compare the value's checksum with theirs. */
    void dispatchValue(Message msg) {
        ApptimizeService.relay(msg);
    }
}
