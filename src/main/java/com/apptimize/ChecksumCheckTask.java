package com.apptimize;

class ChecksumCheckTask extends Task {
    final String name;
    final long msgChecksum;
    final long myChecksum;
    final ServiceBridge owner;

    ChecksumCheckTask(ServiceBridge serviceBridge, String str, long j, long j2) {
        this.owner = serviceBridge;
        this.name = str;
        this.msgChecksum = j;
        this.myChecksum = j2;
    }

    @Override
    public void run() {
        MainThreadPoster.post(ServiceBridge.TAG, new ChecksumMismatchTask(this));
    }
}
