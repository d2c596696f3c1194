package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Makes and keeps the {@link ViewTracker} of each tracked view, and is the root state the top views of a window
 * resolve against. Its snapshot is read from the config in use (as the SdkClient's Observer) and, in preview, from
 * the dashboard's snapshots (as the dashboard Client's SnapshotHandler).
 */
class ViewFactory implements ViewState, Observer, SnapshotHandler {
    /** Obfuscation flag: stays 0. */
    static int h;

    private final ActionResolver resolver;
    private final Dispatcher dispatcher;
    private final EventLog eventLog;
    private final Map<View, ViewNode> nodes = new WeakHashMap<>();
    private volatile Snapshot root = Snapshot.empty();

    ViewFactory(ActionResolver resolver, Dispatcher dispatcher, EventLog eventLog) {
        this.resolver = resolver;
        this.dispatcher = dispatcher;
        this.eventLog = eventLog;
    }

    ActionResolver getResolver() {
        return resolver;
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    Dispatcher createDelegate() {
        return dispatcher;
    }

    EventLog getEventLog() {
        return eventLog;
    }

    boolean isTracked(View view) {
        return view != null;
    }

    /** The view's node: the one made before (bound to its new place), else a new one, loaded with its children. */
    ViewNode createNode(View view, ViewState parent, int index) {
        ViewNode node;
        boolean made = false;
        synchronized (this) {
            node = nodes.get(view);
            if (node == null) {
                node = view instanceof AdapterView ? new AdapterViewNode((AdapterView<?>) view, parent, index, this)
                        : new ViewTracker(view, parent, index, this);
                nodes.put(view, node);
                made = true;
            }
        }
        if (made) {
            node.reload();
        } else {
            node.bind(parent, index);
        }
        return node;
    }

    synchronized ViewNode getNode(View view) {
        return nodes.get(view);
    }

    @Override
    public Snapshot getSnapshot() {
        return root;
    }

    @Override
    public void onStart() {
    }

    /** The new config's flag items are read as the snapshots of the top views. */
    @Override
    public void onChange(AppliedConfig oldConfig, AppliedConfig newConfig, Reason reason) {
        root = Snapshot.read(null, ItemConverter.toJsonArray(newConfig.items));
    }

    @Override
    public void onResult(ConfigSnapshot result) {
    }

    /** A dashboard snapshot is read as the JSON of a view, the root's. */
    @Override
    public void handle(JSONObject snapshot) {
        root = Snapshot.read(snapshot.optJSONArray(ViewTracker.STRINGS[20]),
                snapshot.optJSONArray(ViewTracker.STRINGS[21]));
    }

    @Override
    public List<Component> getPaths() {
        return new ArrayList<>();
    }
}
