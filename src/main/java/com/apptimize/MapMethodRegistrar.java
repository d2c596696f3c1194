package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds the MessageSender that hands calls of an owner's methods to the SDK worker. */
class MapMethodRegistrar {
    private final Object owner;
    private final Map<String, Method> methods = new HashMap<>();

    MapMethodRegistrar(Object owner) {
        this.owner = owner;
    }

    MapMethodRegistrar register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MessageSender build(Scheduler scheduler) {
        return new MessageSender(owner, methods);
    }
}
