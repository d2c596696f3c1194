/*
 * Binds TimeRangeBuilder's type parameter to this class and returns this from self().
 */
package com.apptimize;

class TimeRangeBuilderImpl extends TimeRangeBuilder<TimeRangeBuilderImpl> {

    protected TimeRangeBuilderImpl(BuildContext context) {
        super(context);
    }

    @Override
    protected TimeRangeBuilderImpl self() {
        return this;
    }

}
