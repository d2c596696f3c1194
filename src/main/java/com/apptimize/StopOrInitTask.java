package com.apptimize;

/**
 * Marks the Apptimize run state ready and announces the start once initialization is done;
 * otherwise it logs a fixed info message.
 */
class StopOrInitTask extends Task {
    private static final String LOG_TAG;

    final ClearTask outer;

    static {
        // Decode the XOR-obfuscated string.
        String obj = "".intern();
        char[] ch_ = obj.toCharArray();
        int len_= ch_.length;
        for (int i_= 0; len_> i_; i_++) {
            ch_[i_] ^= (i_% 5 == 0 ? (char) 23 :
                    (i_% 5 == 1 ? (char) 117 :
                            (i_% 5 == 2 ? (char) 116:
                                    (i_% 5 == 3 ? (char) 98 :
                                            (char) 118))));
        }
        obj = new String(ch_).intern();
        LOG_TAG = obj;
    }

    StopOrInitTask(ClearTask clearTask) {
        this.outer = clearTask;
    }

    @Override
    public void run() {
        if (Apptimize.initialized && Apptimize.runState != null) {
            // Only the change from not ready to ready calls notifyStarted, so running this twice
            // notifies once.
            if (!Apptimize.runState.isReady()) {
                Apptimize.runState.setReady(true);
                Apptimize.notifyStarted();
            }
        } else {
            // Reached when initialization is not done or when runState is null.
            SdkLogger.info(Apptimize.logTag, LOG_TAG);
        }
    }
}
