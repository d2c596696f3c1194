/*
 * Builder for time-range records that adds a from time and a to time. The setters do not compare
 * them, so a from time later than the to time is accepted here.
 */
package com.apptimize;

public abstract class TimeRangeBuilder<T extends TimeRangeBuilder<T>>
        extends BaseBuilder<T, TimeRangeRecord> {

    private long fromTime;
    private long toTime;

    public TimeRangeBuilder(BuildContext context) {
        super(context);
    }

    public T setFromTime(long fromTime) {
        this.fromTime = fromTime;
        return self();
    }

    public T setToTime(long toTime) {
        this.toTime = toTime;
        return self();
    }

    @Override
    public TimeRangeRecord build() {
        return new TimeRangeRecord(this);
    }

}
