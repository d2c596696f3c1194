package com.apptimize;

/**
 * Tells an enrollment listener that the user left a test, passing the test info and the reason.
 * Before that it passes a fixed tag to AgentHooks.trace.
 */
class NotifyUnenrolledTask extends Task {
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final Apptimize.UnenrollmentReason reason;
    final ApptimizeTestInfo testInfo;
    final EventSink outer;
    /**
     * Built once in the static block below and used only as the trace argument.
     */
    private static final String UNENROLL_TAG;

    static {
        // Decode the XOR-obfuscated string.
        String obj = "".intern();
        char[] ch_ = obj.toCharArray();
        int len_= ch_.length;
        for (int i_= 0; len_> i_; i_++) {
            ch_[i_] ^= (i_% 5 == 0 ? (char) 79 :
                    (i_% 5 == 1 ? (char) 23 :
                            (i_% 5 == 2 ? (char) 48:
                                    (i_% 5 == 3 ? (char) 66 :
                                            (char) 79))));
        }
        obj = new String(ch_).intern();
        UNENROLL_TAG = obj;
    }

    NotifyUnenrolledTask(EventSink eventSink, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, ApptimizeTestInfo apptimizeTestInfo, Apptimize.UnenrollmentReason unenrollmentReason) {
        this.outer = eventSink;
        this.listener = onTestEnrollmentChangedListener;
        this.testInfo = apptimizeTestInfo;
        this.reason = unenrollmentReason;
    }

    @Override
    public void run() {
        // Called first, so trace runs before any listener code.
        AgentHooks.trace(UNENROLL_TAG);
        this.listener.onUnenrolledInTest(this.testInfo, this.reason);
    }
}
