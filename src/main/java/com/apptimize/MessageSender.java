package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Hands calls of an owner's registered methods to the SDK worker, without waiting: the caller may hold a lock. */
class MessageSender {
    private final Object owner;
    private final Map<String, Method> methods;

    MessageSender(Object owner, Map<String, Method> methods) {
        this.owner = owner;
        this.methods = methods;
    }

    void send(final String method, final Object argument) {
        final Method m = methods.get(method);
        TaskQueue.submit(new Task() {
            @Override
            public void run() {
                try {
                    m.invoke(owner, argument);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
