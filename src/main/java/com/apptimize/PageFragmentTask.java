/*
 * Tracks a fragment, then either attaches a resolved node to its root view or removes the fragment
 * and attaches null to the root.
 */
package com.apptimize;

import android.view.View;

class PageFragmentTask extends Task {
    final Client client;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;
    PageFragmentTask(Client client, Object fragment, View root, Integer pageAdapterPosition) {
    	super();
    	this.client = client;
    	this.fragment = fragment;
    	this.root = root;
    	this.pageAdapterPosition = pageAdapterPosition;
    }
    @Override public void run() {
        client.fragments.track(fragment);
        Boolean enabled = client.visibility.get(fragment);
        // Attach when deferral is off, or when the visibility map marks this fragment enabled; a
        // missing entry counts as not enabled.
        if (!client.deferred || (enabled != null && enabled)) {
            Client.attach(client, Client.resolveNode(client, fragment, root, pageAdapterPosition), root);
            if (Client.prohibitFragments == 0) {
                return;
            }
        }
        // Otherwise the fragment is removed for its pager position and the root is attached to
        // null.
        Client.removeFragment(client, fragment, pageAdapterPosition);
        Client.attach(client, null, root);
    }
}
