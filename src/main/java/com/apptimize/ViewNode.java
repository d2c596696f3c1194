package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A tracked view: applies the overrides of its snapshot and reports itself to the dashboard. */
interface ViewNode extends ViewState {
    void reload();

    void bind(ViewState state, Integer index);

    void lock();

    void update();

    JSONObject toJson() throws JSONException;

    void refreshChildren();

    void collectViews(Set<ViewState> views);

    void syncOverrides(boolean force, Set<ViewState> views);

    void onTrack(OverrideKey key, Method method);

    void fireStartRules();

    void fireEndRules();
}
