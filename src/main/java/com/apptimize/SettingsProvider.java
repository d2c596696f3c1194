package com.apptimize;

public interface SettingsProvider {
    Settings getSettings();
}
