package com.apptimize;

/** Options a host app starts the library with. */
public class ApptimizeOptions implements h3 {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        String getTag() {
            return name();
        }
    }

    LogLevel logLevel = LogLevel.WARNING;
    String deviceName;
    /** The rollout (qb): whether the hooks are wanted, and whether that is decided here rather than by the bucket. */
    boolean hooksWanted;
    boolean rolloutDecided;

    @Override
    public boolean a() {
        return hooksWanted;
    }

    @Override
    public boolean b() {
        return rolloutDecided;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
