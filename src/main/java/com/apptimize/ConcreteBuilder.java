/*
 * Concrete RequestBuilder whose self() returns this, so chained setters return ConcreteBuilder.
 */
package com.apptimize;

class ConcreteBuilder extends RequestBuilder<ConcreteBuilder> {
    protected ConcreteBuilder(BuildContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilder self() {
        return this;
    }
}
