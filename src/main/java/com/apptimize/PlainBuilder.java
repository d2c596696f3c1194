/*
 * Binds TextBuilder's type parameter to this class so setters chain as PlainBuilder.
 */
package com.apptimize;

class PlainBuilder extends TextBuilder<PlainBuilder> {

    protected PlainBuilder(BuildContext context) {
        super(context);
    }

    @Override
    protected PlainBuilder self() {
        return this;
    }
}
