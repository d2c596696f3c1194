/*
 * Binds RequestBuilder's type parameter to this class so setters chain as SimpleBuilder.
 */
package com.apptimize;

class SimpleBuilder extends RequestBuilder<SimpleBuilder> {

    protected SimpleBuilder(BuildContext context) {
        super(context);
    }

    @Override
    protected SimpleBuilder self() {
        return this;
    }
}
