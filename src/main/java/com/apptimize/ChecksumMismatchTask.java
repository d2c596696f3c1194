/*
 * Runs on the main thread to report the checksum mismatch held by its ChecksumCheckTask. It logs a
 * warning, then records a CHECKSUM_MISMATCH event with a report built from this task and the
 * current process name.
 */
package com.apptimize;

class ChecksumMismatchTask extends Task {
    /**
     * Filled by String.format with four arguments, in order: name, process name, message checksum
     * and own checksum.
     */
    private static final String MISMATCH_FORMAT;

    final ChecksumCheckTask outer;

    static {
        // Decode the XOR-obfuscated string.
        String obj = "".intern();
        char[] ch_ = obj.toCharArray();
        int len_= ch_.length;
        // Each char is XORed with one of five key values, picked by its index modulo 5.
        for (int i_= 0; len_> i_; i_++) {
            ch_[i_] ^= (i_% 5 == 0 ? (char) 98 :
                    (i_% 5 == 1 ? (char) 38 :
                            (i_% 5 == 2 ? (char) 33:
                                    (i_% 5 == 3 ? (char) 70 :
                                            (char) 78))));
        }
        obj = new String(ch_).intern();
        MISMATCH_FORMAT = obj;
    }

    ChecksumMismatchTask(ChecksumCheckTask checksumCheckTask) {
        this.outer = checksumCheckTask;
    }

    @Override
    public void run() {
        // Looked up once, so the log line and the event report carry the same process name.
        String currentProcessName = AppRuntimeInfo.getCurrentProcessName(this.outer.owner.context);
        SdkLogger.warning(ServiceBridge.TAG, String.format(MISMATCH_FORMAT, new Object[]{this.outer.name, currentProcessName, Long.valueOf(this.outer.msgChecksum), Long.valueOf(this.outer.myChecksum)}));
        this.outer.owner.eventSink.recordEvent(EventType.CHECKSUM_MISMATCH, new ChecksumMismatchReport(this, currentProcessName));
    }
}
