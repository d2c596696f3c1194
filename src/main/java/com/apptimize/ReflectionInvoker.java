package com.apptimize;

/** Builds the path component for a call of {@code method} on {@code owner}, with an index argument. */
class ReflectionInvoker {
    static Component invoke(String method, Class<?> owner, Class<?>[] parameterTypes, Integer index) {
        return ComponentFactory.create(owner, method, index);
    }
}
