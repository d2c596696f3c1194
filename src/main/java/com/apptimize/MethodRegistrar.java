/*
 * Collects an owner's methods by name, making each accessible, and turns them into an
 * EventUploader under a key that defaults to the owner's class name. register and withName return
 * this so calls can be chained before build.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds the EventUploader through which an owner's methods are called in the other processes. */
class MethodRegistrar {
    private final TaskTimer owner;
    private final Map<String, Method> methods = new HashMap<>();
    private String key;

    MethodRegistrar(TaskTimer owner) {
        this.owner = owner;
        this.key = owner.getClass().getName();
    }

    MethodRegistrar register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    MethodRegistrar withName(String key) {
        this.key = key;
        return this;
    }

    EventUploader build(Scheduler scheduler) {
        EventUploader uploader = new EventUploader(owner, key, methods, scheduler);
        // build also registers the new uploader with the scheduler, so each call of build adds one
        // more registration.
        scheduler.register(uploader);
        return uploader;
    }
}
