/*
 * Binds the ItemsBuilder type parameter to this class so chained setters return it.
 */
package com.apptimize;

class ItemsBuilderImpl extends ItemsBuilder<ItemsBuilderImpl> {

    protected ItemsBuilderImpl(BuildContext ctx) {
        super(ctx);
    }

    @Override
    protected ItemsBuilderImpl self() {
        return this;
    }

}
