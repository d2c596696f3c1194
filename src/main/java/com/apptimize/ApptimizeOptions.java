package com.apptimize;

/** Options a host app starts the library with. */
public class ApptimizeOptions implements RolloutOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        String getTag() {
            return name();
        }
    }

    LogLevel logLevel = LogLevel.WARNING;
    String deviceName;
    /** The rollout: whether the hooks are wanted, and whether that is decided here rather than by the bucket. */
    boolean hooksWanted;
    boolean rolloutDecided;

    @Override
    public boolean hooksWanted() {
        return hooksWanted;
    }

    @Override
    public boolean rolloutDecided() {
        return rolloutDecided;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
