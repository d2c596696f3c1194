package com.apptimize;

/**
 * Knows how qualified keys ("scope.name") relate to their unqualified names.
 */
final class KeyRegistry {
    static final KeyRegistry instance = new KeyRegistry();

    /**
     * Returns the name part of a qualified key, or null if the key is not qualified.
     */
    String getUnqualifiedKey(String key) {
        final int dot = key.lastIndexOf('.');
        return dot < 0 ? null : key.substring(dot + 1);
    }
}
