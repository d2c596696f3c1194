package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Runs an owner's registered method on the SDK worker. */
class MessageSender {
    private final Object owner;
    private final Map<String, Method> methods;
    private final Scheduler scheduler;

    MessageSender(Object owner, Map<String, Method> methods, Scheduler scheduler) {
        this.owner = owner;
        this.methods = methods;
        this.scheduler = scheduler;
    }

    void send(final String method, final Object argument) {
        final Method m = methods.get(method);
        scheduler.execute(new Task() {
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
