package com.apptimize;

/** A one-argument method by owner, argument type and name, looked up when needed. */
class MethodSignature {
    final Class<?> owner;
    final Class<?> argumentType;
    final String name;

    private MethodSignature(Class<?> owner, Class<?> argumentType, String name) {
        this.owner = owner;
        this.argumentType = argumentType;
        this.name = name;
    }

    static MethodSignature of(Class<?> owner, Class<?> argumentType, String name) {
        return new MethodSignature(owner, argumentType, name);
    }
}
