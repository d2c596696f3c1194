package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/** An owner whose state is kept in step across processes: by its checksum and by calls of its methods. */
class EventUploader {
    private final TaskTimer owner;
    private final String key;
    private final Map<String, Method> methods;
    private final Scheduler scheduler;

    EventUploader(TaskTimer owner, String key, Map<String, Method> methods, Scheduler scheduler) {
        this.owner = owner;
        this.key = key;
        this.methods = methods;
        this.scheduler = scheduler;
    }

    String getKey() {
        return key;
    }

    TaskTimer getTimer() {
        return owner;
    }

    /** Runs the method registered under this name on the owner; a checksum-only message has none. */
    Object invoke(String method, Object[] args) {
        Method m = methods.get(method);
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(owner, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Has the other processes run the method with these arguments; checksum is the owner's state after it. */
    void call(String method, long checksum, Object... args) {
        scheduler.publish(key, method, checksum, args);
    }

    /** The owner's checksum that a value message from another process is compared with. */
    long checksum(String name, Object[] defaultValue) {
        return owner.getDelay();
    }

    /** Tells the other processes the owner's checksum, so that those out of step reload. */
    void refresh(long checksum) {
        scheduler.publish(key, null, checksum, new Object[0]);
    }
}
