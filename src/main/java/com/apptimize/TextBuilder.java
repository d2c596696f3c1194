/*
 * Builder for text records that adds one text string to the shared state; build hands the builder
 * to TextRecord.
 */
package com.apptimize;

public abstract class TextBuilder<T extends TextBuilder<T>>
        extends BaseBuilder<T, TextRecord> {

    private String text;

    public TextBuilder(BuildContext context) {
        super(context);
    }

    public T setText(String text) {
        this.text = text;
        return self();
    }

    @Override
    public TextRecord build() {
        return new TextRecord(this);
    }

}
