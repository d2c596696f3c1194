package com.apptimize;

class ConcreteBuilder extends TypedBuilder<ConcreteBuilder> {
    protected ConcreteBuilder(BuildContext context) {
        super(context);
    }

    @Override
    protected ConcreteBuilder self() {
        return this;
    }
}
