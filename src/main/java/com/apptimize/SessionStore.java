package com.apptimize;

/** Owner of SessionSettings; nothing in this code uses either yet. */
class SessionStore {
}
