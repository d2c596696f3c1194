/*
 * Tests whether a converted Identifiable's id belongs to a fixed set of ids; evaluate returns the
 * last result.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends TypeConverter<Identifiable, Boolean> {
    private final Set<Long> ids;

    public IdSetFilter(Set<Long> ids) {
        super(Identifiable.class, false);
        this.ids = ids;
    }

    public boolean evaluate() {
        return getResult();
    }

    public boolean isNotEmpty() {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean convert(Identifiable in) {
        // The id is boxed to Long for the lookup.
        return ids.contains(in.getId());
    }

}
