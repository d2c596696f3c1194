package com.apptimize;

import android.view.View;

import java.util.Map;

/** What a snapshot may look at when it resolves a child: the view and the original values of its overrides. */
class ViewContext {
    final ActionResolver resolver;
    final View view;
    final Map<OverrideKey<?, ?, ?>, Object> overrides;

    ViewContext(ActionResolver resolver, View view, Map<OverrideKey<?, ?, ?>, Object> overrides) {
        this.resolver = resolver;
        this.view = view;
        this.overrides = overrides;
    }
}
