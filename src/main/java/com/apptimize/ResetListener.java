/*
 * On load it ignores the stored text and, holding the sync's lock, replaces the snapshot with a
 * new ConfigSnapshot and sets the last version to -1.
 */
package com.apptimize;

/** Starts RecordSync afresh when nothing is stored. */
class ResetListener implements ListenerRegistry.Listener {
    final RecordSync sync;

    ResetListener(RecordSync sync) {
        this.sync = sync;
    }

    @Override
    public void load(String stored) {
        synchronized (sync) {
            sync.snapshot = new ConfigSnapshot();
            sync.lastVersion = -1;
        }
    }
}
