/*
 * Builder for items records that adds a list of components to the shared builder state; build
 * passes the builder itself to ItemsRecord.
 */
package com.apptimize;

import java.util.List;

public abstract class ItemsBuilder<T extends ItemsBuilder<T>>
        extends BaseBuilder<T, ItemsRecord> {

    private List<Component> items;

    public ItemsBuilder(BuildContext context) {
        super(context);
    }

    public T setItems(List<Component> items) {
        this.items = items;
        return self();
    }

    @Override
    public ItemsRecord build() {
        return new ItemsRecord(this);
    }

}
