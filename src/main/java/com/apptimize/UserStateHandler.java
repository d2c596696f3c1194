package com.apptimize;

/** The customer user id: set, reset and marked ready by its tasks on the worker. */
class UserStateHandler {
    final ExperimentController owner;
    private final Object lock = new Object();
    private boolean prepared;
    String userId;
    boolean ready;

    UserStateHandler(ExperimentController owner) {
        this.owner = owner;
    }

    /** Before the first change: takes up an id kept while the runtime was off. */
    static void prepare(UserStateHandler h) {
        synchronized (h.lock) {
            if (!h.prepared) {
                h.prepared = true;
                String kept = h.owner.storage.remove(EnrollUserTask.USER_TAG);
                if (kept != null) {
                    h.userId = kept;
                }
            }
        }
    }

    static void applyUserId(UserStateHandler h, String userId) {
        synchronized (h.lock) {
            h.userId = userId;
        }
        h.owner.userChanged(userId);
    }

    static void reset(UserStateHandler h) {
        synchronized (h.lock) {
            h.userId = null;
            h.ready = false;
        }
        h.owner.userChanged(null);
    }

    static void setReady(UserStateHandler h, boolean ready) {
        synchronized (h.lock) {
            h.ready = ready;
        }
    }

    static Object getLock(UserStateHandler h) {
        return h.lock;
    }
}
