package com.apptimize;

/**
 * Thrown when a config is well-formed JSON but its content is not valid.
 */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
