package com.apptimize;

import android.view.View;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Client of the dashboard transport and of a pager's pages.
 * <p>
 * Transport: {@link ForwardingListener} hands the transport's callbacks to {@link #listener}, to
 * {@link #snapshotHandler} and, as tasks, to {@link #taskRunner}.
 * <p>
 * Pager: one {@link CachedValue} per page fragment, attached to the page's root view; the
 * fragment tasks keep them in step with the pager's adapter.
 */
class Client {
    static int prohibitFragments;

    final ClientListener listener;
    final Dispatcher taskRunner;
    final SnapshotHandler snapshotHandler;
    JSONObject data;

    final View root;
    final Object adapter;
    final Dispatcher scheduler;
    final boolean deferred;
    final Map<Object, Boolean> visibility = new WeakHashMap<>();
    final FragmentHost fragments = new FragmentHost(this);
    final ValueCache<Object> pages = new ValueCache<>(true);
    final ValueCache<View> attached = new ValueCache<>(true);
    private final ClientHelper helper = new ClientHelper(this);
    Integer styleVersion;
    List styles;

    /** A transport client. */
    Client(ClientListener listener, Dispatcher taskRunner, SnapshotHandler snapshotHandler) {
        this(listener, taskRunner, snapshotHandler, null, null, taskRunner, false);
    }

    /** A pager client; if {@code deferred}, only pages marked visible are attached. */
    Client(View root, Object adapter, Dispatcher scheduler, boolean deferred) {
        this(null, scheduler, null, root, adapter, scheduler, deferred);
    }

    private Client(ClientListener listener, Dispatcher taskRunner, SnapshotHandler snapshotHandler,
                   View root, Object adapter, Dispatcher scheduler, boolean deferred) {
        this.listener = listener;
        this.taskRunner = taskRunner;
        this.snapshotHandler = snapshotHandler;
        this.root = root;
        this.adapter = adapter;
        this.scheduler = scheduler;
        this.deferred = deferred;
    }

    /** Forgets the data of the previous connection. */
    synchronized void restart() {
        data = null;
    }

    /** Keeps a loaded message as the client's data and hands it to the snapshot handler. */
    static void dispatchMessage(Client client, JSONObject message) {
        synchronized (client) {
            client.data = message;
        }
        client.snapshotHandler.handle(message);
    }

    Iterable<CachedValue> getPages() {
        return pages.getRecords();
    }

    /** Rebinds every page to the pager's root view. */
    void refresh() {
        scheduler.schedule(new FragmentIterationTask(helper));
    }

    /** The page node of a fragment; a new one gets its path from the adapter position. */
    static CachedValue resolveNode(Client client, Object fragment, View root, Integer position) {
        CachedValue node = client.pages.getRecord(fragment);
        if (node == null) {
            node = new CachedValue(client);
            client.pages.putRecord(fragment, node);
            if (position != null) {
                client.scheduler.schedule(new FragmentLayoutTask(client.fragments, fragment, position, node));
            }
        }
        return node;
    }

    /** Attaches a page node to the page's root view, or detaches the view's node if null. */
    static void attach(Client client, CachedValue node, View view) {
        if (node == null) {
            client.attached.remove(view);
        } else {
            client.attached.putRecord(view, node);
            node.bind(client.root);
        }
    }

    static void removeFragment(Client client, Object fragment, Integer position) {
        client.pages.remove(fragment);
    }
}
