package com.apptimize;

/** Makes view path components. */
class ComponentFactory {
    static Component create(Class<?> type, String name, Integer index) {
        return new Component(type, name, index);
    }
}
