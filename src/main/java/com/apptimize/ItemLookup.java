/*
 * A node predicate that stores a ConfigItem whose id equals the wanted variant id into the
 * caller's AtomicReference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds the item of the given variant id in an Event2.
 */
class ItemLookup implements NodePredicate {
    final Event2 event;
    private final long id;
    private final AtomicReference<ConfigItem> found;

    ItemLookup(Event2 event, long id, AtomicReference<ConfigItem> found) {
        this.event = event;
        this.id = id;
        this.found = found;
    }

    @Override
    public boolean test(FilterRule node) {
        if (node instanceof ConfigItem && ((ConfigItem) node).getId() == id) {
            found.set((ConfigItem) node);
            // Returning true ends a FirstMatchPredicate walk here, so the reference holds the
            // first match in depth-first order.
            return true;
        }
        return false;
    }
}
