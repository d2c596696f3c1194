/*
 * Builder for label records that adds one label string. labelOf is static and package-private, so
 * code in the package can read the private field without a public getter.
 */
package com.apptimize;

public abstract class LabelBuilder<T extends LabelBuilder<T>>
        extends BaseBuilder<T, LabelRecord> {

    private String label;

    public LabelBuilder(BuildContext context) {
        super(context);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    @Override
    public LabelRecord build() {
        return new LabelRecord(this);
    }

    // Accessor through which LabelRecord reads the label.
    static String labelOf(LabelBuilder<?> builder) {
        return builder.label;
    }

}
