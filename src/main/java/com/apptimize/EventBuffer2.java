/*
 * Holds records in memory and writes them to storage on a schedule. create starts a repeating
 * flush, add queues records, and flush saves the whole queue in one writer session before emptying
 * it. Every instance method except stop first checks that it runs on the scheduler's thread, and
 * stop ends the periodic task.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventBuffer2
{
    private final SettingsProvider store;

    private final List<Record> pending;

    private ExperimentRuntime config;

    private ScheduledFuture<?> flushTask;

    private EventBuffer2(final SettingsProvider store, final ExperimentRuntime context)
    {
        config = context;
        pending = new LinkedList<Record>();
        this.store = store;
    }

    public static EventBuffer2 create(final SettingsProvider store,
                                      final ExperimentRuntime config,
                                      ScheduledExecutorService scheduler) {
        final EventBuffer2 buffer = new EventBuffer2(store, config);
        // The first flush runs 2000 ms after creation, then 2000 ms after each run finishes,
        // because the delay is fixed rather than the rate.
        buffer.flushTask = scheduler.scheduleWithFixedDelay(
                new FlushRunnable(buffer.config, buffer), 2000, 2000, TimeUnit.MILLISECONDS);
        return buffer;
    }

    public synchronized void stop() {
        // Passing false lets a flush that is already running finish instead of interrupting it.
        flushTask.cancel(false);
    }

    public synchronized void add(final Record r)
    {
        config.getScheduler().checkThread();

        pending.add(r);
    }

    public synchronized int size()
    {
        config.getScheduler().checkThread();

        return pending.size();
    }

    public synchronized void flush()
    {
        config.getScheduler().checkThread();

        if (!pending.isEmpty()) {
            // Disk writes are permitted on this thread while the records are persisted.
            final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                final RecordWriter writer = store.getSettings().createAdapter();
                // If saveAll throws, markSuccessful is skipped but end still runs, and
                // pending.clear below is never reached, so the records stay queued for the next
                // flush.
                try {
                    writer.saveAll(pending);
                    writer.markSuccessful();
                } finally {
                    writer.end();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            pending.clear();
        }
    }

    public void drainTo(final RecordWriter writer) {
        config.getScheduler().checkThread();

        // Writes the queue into the caller's writer without clearing it; only flush and clear
        // empty the queue.
        if (!pending.isEmpty()) {
            writer.saveAll(pending);
        }
    }

    public void clear() {
        config.getScheduler().checkThread();

        pending.clear();
    }
}
