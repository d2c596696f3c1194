/*
 * Builder that adds nothing to the shared state; build passes the builder to the UnitRecord
 * constructor.
 */
package com.apptimize;

public abstract class UnitBuilder<T extends UnitBuilder<T>>
        extends BaseBuilder<T, UnitRecord> {

    public UnitBuilder(BuildContext context) {
        super(context);
    }

    @Override
    public UnitRecord build() {
        return new UnitRecord(this);
    }

}
