/*
 * Concrete action builder whose self() returns this, so inherited setters chain as DefaultBuilder.
 */
package com.apptimize;

public class DefaultBuilder extends ActionBuilder<DefaultBuilder> {

    protected DefaultBuilder(BuildContext context) {
        super(context);
    }

    @Override
    public DefaultBuilder self() {
        return this;
    }
}
