package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

/** Node of an AdapterView: its child nodes are rebuilt when the adapter's data changes. */
class AdapterViewNode extends ViewTracker {

    AdapterViewNode(AdapterView<?> view, ViewState state, Integer index, ViewFactory factory) {
        super(view, state, index, factory);
        Adapter adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new AdapterHost(this, factory.createDelegate()));
        }
    }

    void refresh() {
        refreshChildren();
    }
}
