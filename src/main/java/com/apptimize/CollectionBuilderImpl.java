/*
 * Closes the generic chain of CollectionBuilder by binding T to itself and returning this.
 */
package com.apptimize;

class CollectionBuilderImpl extends CollectionBuilder<CollectionBuilderImpl> {

    protected CollectionBuilderImpl(BuildContext context) {
        super(context);
    }

    @Override
    protected CollectionBuilderImpl self() {
        return this;
    }

}
