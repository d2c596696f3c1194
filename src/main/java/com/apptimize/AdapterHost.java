package com.apptimize;

import android.database.DataSetObserver;

/** Watches an adapter and refreshes its view's node on the main thread. */
class AdapterHost extends DataSetObserver {
    final AdapterViewNode node;
    final Dispatcher dispatcher;

    AdapterHost(AdapterViewNode node, Dispatcher dispatcher) {
        this.node = node;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onChanged() {
        dispatcher.post(new AdapterNodeRefresher(this, node));
    }

    @Override
    public void onInvalidated() {
        onChanged();
    }
}
