package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

/** A pager page: the component path from the pager's adapter to the page. */
class CachedValue {
    final Client client;
    WeakReference<View> root = new WeakReference<>(null);
    private List<Component> components;
    Object adapter;

    CachedValue(Client client) {
        this.client = client;
    }

    void bind(View root) {
        this.root = new WeakReference<>(root);
    }

    /** The page's path starts at the adapter method that made it. */
    synchronized void attach(Component component, Object adapter) {
        this.components = new RootComponentList(client, component);
        this.adapter = adapter;
    }

    synchronized List<Component> getComponents() {
        return components;
    }
}
