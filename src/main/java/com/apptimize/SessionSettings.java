/*
 * Mutable holder of a session's creation and expiry times plus four flags, tied to its owning
 * SessionStore; fields are package-visible for direct access.
 */
package com.apptimize;

class SessionSettings {
    long    createdAt;
    long    expiresAt;
    boolean enabled;
    boolean paused;
    boolean active;
    boolean forced;

    final SessionStore owner;


    SessionSettings(SessionStore owner, long createdAt, long expiresAt, boolean enabled, boolean paused, boolean active, boolean forced) {

        this.owner     = owner;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.enabled   = enabled;
        this.paused    = paused;
        this.active    = active;
        this.forced    = forced;
    }
}
