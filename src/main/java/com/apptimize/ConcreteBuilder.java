package com.apptimize;

class ConcreteBuilder extends TypedBuilder<ConcreteBuilder> {
    protected ConcreteBuilder(ApiContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilder self() {
        return this;
    }
}
