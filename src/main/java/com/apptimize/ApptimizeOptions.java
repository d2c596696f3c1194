package com.apptimize;

/** Options a host app starts the library with. */
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        String getTag() {
            return name();
        }
    }

    LogLevel logLevel = LogLevel.WARNING;
    String deviceName;

    public String getDeviceName() {
        return deviceName;
    }
}
