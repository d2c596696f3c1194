/*
 * A node predicate that appends each ConfigItem it is shown to the caller's list and ignores every
 * other node.
 */
package com.apptimize;

import java.util.List;

/**
 * Gathers the items of an Event2.
 */
class ItemCollector implements NodePredicate {
    final Event2 event;
    private final List<ConfigItem> items;

    ItemCollector(Event2 event, List<ConfigItem> items) {
        this.event = event;
        this.items = items;
    }

    @Override
    public boolean test(FilterRule node) {
        if (node instanceof ConfigItem) {
            items.add((ConfigItem) node);
        }
        // Always false, so a wrapping FirstMatchPredicate keeps walking and collects every item.
        return false;
    }
}
