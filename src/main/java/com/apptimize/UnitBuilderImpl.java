/*
 * Concrete UnitBuilder whose public self() returns this for setter chaining.
 */
package com.apptimize;

public class UnitBuilderImpl extends UnitBuilder<UnitBuilderImpl> {

    protected UnitBuilderImpl(BuildContext context) {
        super(context);
    }

    @Override
    public UnitBuilderImpl self() {
        return this;
    }

}
