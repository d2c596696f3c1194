package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Keeps its owner's state in the key/value store, under the owner's class name, through its listeners. */
class ListenerRegistry {
    static final String TAG = ListenerRegistry.class.getSimpleName();
    /** Listeners that load the stored state into the owner and give the state to store. */
    static final int CONFIG = 0;
    /** Listeners told that no state is stored. */
    static final int RESET = 1;
    static final int listenerKey = CONFIG;

    interface Listener {
        default void load(String stored) {
        }

        default String save() {
            return null;
        }
    }

    private final SettingsProvider store;
    private final ExperimentRuntime context;
    private final String key;
    private final Map<Integer, List<Listener>> listeners = new HashMap<>();
    private ScheduledFuture<?> pending;
    private boolean closed;

    ListenerRegistry(TaskTimer owner, SettingsProvider store, ExperimentRuntime context) {
        this.store = store;
        this.context = context;
        this.key = owner.getClass().getName();
        listeners.put(CONFIG, new ArrayList<Listener>());
        listeners.put(RESET, new ArrayList<Listener>());
    }

    synchronized void addListener(int type, Listener listener) {
        listeners.get(type).add(listener);
    }

    /** Loads the stored state into the owner, or resets the owner if none is stored. */
    synchronized void start() {
        if (closed) {
            return;
        }
        String stored = null;
        try {
            Transaction transaction = store.getSettings().open();
            try {
                stored = transaction.queryString(key);
            } finally {
                transaction.end();
            }
        } catch (RuntimeException e) {
            SdkLogger.exception(TAG, key, e);
        }
        for (Listener listener : listeners.get(stored != null ? CONFIG : RESET)) {
            listener.load(stored);
        }
    }

    /** Stores the owner's state. */
    synchronized void flush() {
        if (closed) {
            return;
        }
        try {
            RecordWriter writer = store.getSettings().createAdapter();
            try {
                for (Listener listener : listeners.get(CONFIG)) {
                    String value = listener.save();
                    if (value != null) {
                        writer.put(key, value);
                    }
                }
                writer.markSuccessful();
            } finally {
                writer.end();
            }
        } catch (RuntimeException e) {
            SdkLogger.exception(TAG, key, e);
        }
    }

    /** Stores the state now, for the given reason. */
    void trigger(String reason) {
        SdkLogger.debug(TAG, reason);
        flush();
    }

    /** Reloads the stored state on the SDK worker after the delay. */
    synchronized void scheduleIn(long millis) {
        cancel();
        pending = Scheduler.defaultScheduler.schedule(new Task() {
            @Override
            public void run() {
                context.getScheduler().execute(new Task() {
                    @Override
                    public void run() {
                        start();
                    }
                });
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        cancel();
        flush();
    }

    synchronized void close() {
        cancel();
        closed = true;
    }

    private void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
