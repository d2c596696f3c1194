/*
 * Builder for titled records that adds a title and a parameter map. setParams keeps the caller's
 * map reference, so later changes to that map show through the builder.
 */
package com.apptimize;

import java.util.Map;

public abstract class TitledBuilder<T extends TitledBuilder<T>>
        extends BaseBuilder<T, TitledRecord> {

    private String title;

    private Map<String, Object> params;

    public TitledBuilder(BuildContext context) {
        super(context);
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public TitledRecord build() {
        return new TitledRecord(this);
    }

}
