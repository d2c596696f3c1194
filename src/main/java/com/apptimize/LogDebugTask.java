package com.apptimize;

import java.util.LinkedList;
import java.util.List;

/**
 * Logs a debug message with a prefix, then builds a variant for each id from the EventSink and
 * passes the ids and variants to its observer.
 */
class LogDebugTask extends Task {
    private static final String LOG_PREFIX;

    final String debugMessage;
    final EventSink outer;

    static {
        // Decode the XOR-obfuscated string.
        String obj = "".intern();
        char[] ch_ = obj.toCharArray();
        int len_= ch_.length;
        for (int i_= 0; len_> i_; i_++) {
            ch_[i_] ^= (i_% 5 == 0 ? (char) 72 :
                    (i_% 5 == 1 ? (char) 84 :
                            (i_% 5 == 2 ? (char) 82:
                                    (i_% 5 == 3 ? (char) 64 :
                                            (char) 114))));
        }
        obj = new String(ch_).intern();
        LOG_PREFIX = obj;
    }

    LogDebugTask(EventSink eventSink, String debugMessage) {
        this.outer = eventSink;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        int mode = RuntimeFlags.mode;
        SdkLogger.debug(EventSink.TAG, LOG_PREFIX + this.debugMessage);
        List arrayList = new LinkedList<>();
        // Each id is cast to Long, so an id of another type throws ClassCastException.
        for (Object id : this.outer.variantIds()) {
            arrayList.add(EventSink.variantFor(this.outer, (Long) id));
            // With a nonzero mode the loop stops after the first id, so the list holds at most one
            // variant; for example, three ids give one entry.
            if (mode != 0) {
                break;
            }
        }
        // variantIds() is called again here, so the ids reported come from this second call.
        this.outer.observer.report(this.outer.variantIds(), arrayList);
    }
}
