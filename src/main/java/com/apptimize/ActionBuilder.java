/*
 * Concrete record type for action builders: build hands the whole builder to the ActionRecord
 * constructor.
 */
package com.apptimize;

public abstract class ActionBuilder<T extends ActionBuilder<T>>
        extends BaseBuilder<T, ActionRecord> {

    public ActionBuilder(BuildContext context) {
        super(context);
    }

    @Override
    public ActionRecord build() {
        return new ActionRecord(this);
    }

}
