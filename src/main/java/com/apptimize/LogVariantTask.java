package com.apptimize;

/**
 * Selects the outer task's variant in the controller's variant store. It skips this when the run
 * state's verbose log call returns true or when no controller exists.
 */
class LogVariantTask extends Task {
    private static final String[] MESSAGES;

    final SelectVariantTask outer;

    static {
        // Decode the XOR-obfuscated strings.
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int n = 0; n < encoded.length; n++) {
            char[] ch_ = encoded[n].toCharArray();
            int len_ = ch_.length;
            for (int i_ = 0; len_ > i_; i_++) {
                ch_[i_] ^= (i_ % 5 == 0 ? (char) 35 :
                        (i_ % 5 == 1 ? (char) 70 :
                                (i_ % 5 == 2 ? (char) 106 :
                                        (i_ % 5 == 3 ? (char) 53 :
                                                (char) 36))));
            }
            decoded[n] = new String(ch_).intern();
        }
        MESSAGES = decoded;
    }

    LogVariantTask(SelectVariantTask task) {
        this.outer = task;
    }

    @Override
    public void run() {
        // A true result from log ends the run with nothing selected.
        if (Apptimize.runState != null && Apptimize.runState.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, MESSAGES[1])) {
            return;
        }
        // Without a controller the selection is dropped and only a warning with the first message
        // is logged.
        if (Apptimize.controller == null) {
            SdkLogger.warningTagged(Apptimize.logTag, MESSAGES[0]);
        } else {
            Apptimize.controller.variantStore().select(this.outer.variantId);
        }
    }
}
