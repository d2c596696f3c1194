package com.apptimize;

/**
 * Stores the outer task's value for its dynamic variable in Apptimize.dynamicVariables, unless the
 * run state's verbose log call returns true.
 */
class PutDynamicVariableTask extends Task {
    private static final String TAG;

    final SetDynamicVariableTask outer;

    static {
        // Decode the XOR-obfuscated string.
        String obj = "".intern();
        char[] ch_ = obj.toCharArray();
        int len_= ch_.length;
        for (int i_= 0; len_> i_; i_++) {
            ch_[i_] ^= (i_% 5 == 0 ? (char) 9 :
                    (i_% 5 == 1 ? (char) 80 :
                            (i_% 5 == 2 ? (char) 81:
                                    (i_% 5 == 3 ? (char) 53 :
                                            (char) 119))));
        }
        obj = new String(ch_).intern();
        TAG = obj;
    }

    PutDynamicVariableTask(SetDynamicVariableTask task) {
        this.outer = task;
    }

    @Override
    public void run() {
        // A true result skips the store, so the map keeps its old value for this variable, if it
        // had one.
        if (Apptimize.runState != null && Apptimize.runState.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, TAG)) {
            return;
        }
        Apptimize.dynamicVariables.put(this.outer.dynVar, this.outer.value);
    }
}
