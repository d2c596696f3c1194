/*
 * Builder for collection records that adds a set of ids and an ordered list of entries to the
 * shared builder state.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionBuilder<T extends CollectionBuilder<T>>
        extends BaseBuilder<T, CollectionRecord> {

    private Set<Long> ids;

    private List<CollectionEntry> entries;

    public CollectionBuilder(BuildContext context) {
        super(context);
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setEntries(List<CollectionEntry> entries) {
        this.entries = entries;
        return self();
    }

    /**
     * Returns self() unchanged so the call still fits in a chain; setAttributes from BaseBuilder
     * is the setter that stores a map.
     */
    public T withAttributes(Map<String, Object> attributes) {
        // The given attributes are ignored.
        return self();
    }

    @Override
    public CollectionRecord build() {
        return new CollectionRecord(this);
    }

}
