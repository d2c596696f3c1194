/*
 * Carries a name and a pair of checksums, one from a message and one local, and when run posts a
 * ChecksumMismatchTask to the main thread to report them.
 */
package com.apptimize;

class ChecksumCheckTask extends Task {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final ServiceBridge owner;

    ChecksumCheckTask(ServiceBridge serviceBridge, String name, long msgChecksum, long myChecksum) {
        this.owner = serviceBridge;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        // The report itself runs later on the main thread, not on the thread running this task.
        MainThreadPoster.post(ServiceBridge.TAG, new ChecksumMismatchTask(this));
    }
}
