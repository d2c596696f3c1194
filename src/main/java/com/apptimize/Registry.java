package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The bindable view properties known to the SDK. */
class Registry {
    final List<Binding> bindings = new CopyOnWriteArrayList<>();

    void add(Binding binding) {
        bindings.add(binding);
    }
}
