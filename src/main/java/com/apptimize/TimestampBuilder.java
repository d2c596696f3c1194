/*
 * Builder for timestamp records that adds a start time, an end time and a step. Each setter stores
 * its value as given, with no range or sign check, and returns self() for chaining.
 */
package com.apptimize;

public abstract class TimestampBuilder<T extends TimestampBuilder<T>>
        extends BaseBuilder<T, TimestampRecord> {

    private long startTime;

    private long endTime;

    private long step;

    public TimestampBuilder(BuildContext context) {
        super(context);
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    public T setStep(long step) {
        this.step = step;
        return self();
    }

    @Override
    public TimestampRecord build() {
        return new TimestampRecord(this);
    }

}
