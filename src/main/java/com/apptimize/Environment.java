package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class Environment {
    private EventSink sink;
    private Map<EventType, Map<String, Object>> pending = new HashMap<EventType, Map<String, Object>>();

    /**
     * Attach an event sink to this environment. Has no effect if a sink is
     * already attached.
     *
     * @param sink the sink to attach
     */
    public void attachSink(EventSink sink) {
        boolean bypass = SdkLogger.bypassFlag;
        Map<EventType, Map<String, Object>> recorded;
        synchronized (this) {
            if (this.sink != null) {
                return;
            }
            this.sink = sink;
            if (bypass) {
                return;
            }
            recorded = new HashMap<EventType, Map<String, Object>>(pending);
        }
        // send the events recorded before the sink was attached
        for (Map.Entry<EventType, Map<String, Object>> e : recorded.entrySet()) {
            sink.record(e.getKey().getName(), e.getValue());
            if (bypass) {
                break;
            }
        }
    }

    /**
     * Record an event with no data.
     *
     * @param type type of event to record
     */
    public void recordEvent(EventType type) {
        recordEvent(type, new HashMap<String, Object>());
    }

    public void recordError(EventType type, Exception exception) {
        recordEvent(type, new ErrorEvent(this, exception));
    }

    /**
     * Record an event with event data provided in a HashMap. Only the first
     * event of each type is recorded.
     *
     * @param type type of event to record
     * @param data event data
     */
    public void recordEvent(EventType type, Map<String, ?> data) {
        final Map<String, Object> copy = new HashMap<String, Object>(data);
        final EventSink target;
        synchronized (this) {
            // one only per type
            if (pending.containsKey(type)) {
                return;
            }
            pending.put(type, copy);
            if (SdkLogger.bypassFlag) {
                return;
            }
            target = sink;
        }
        if (target != null) {
            target.record(type.getName(), copy);
        }
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 51;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    public static String describeType() {
        return ClassNames.nameOf(Token.class);
    }

    /**
     * Print debugging information to the SDK log.
     *
     * @param method Log tag.
     * @param args Debugging arguments.
     * @param what Description of operation.
     */
    public void logDebug(String method, String args, String what) {
        logInternal(method, true, args, what);
    }

    /** DebugMode's name for logDebug. */
    void recordIssue(String method, String args, String what) {
        logDebug(method, args, what);
    }

    /**
     * Print debugging information to the SDK log without logging the arguments.
     *
     * @param method Log tag.
     * @param args Debugging arguments.
     * @param what Description of operation.
     */
    public void logSilently(String method, String args, String what) {
        logInternal(method, false, args, what);
    }

    /**
     * Print debugging information to the SDK log and record it as an event.
     *
     * @param method Log tag.
     * @param verbose Whether to log the arguments
     * @param args Debugging arguments.
     * @param what Description of operation.
     */
    public void logInternal(String method, boolean verbose, String args, String what) {
        if (verbose) {
            SdkLogger.warningTagged(method, strings[1] + args);
        }

        if (RuntimeFlags.debugEnabled) {
            SdkLogger.warningTagged(method, strings[0] + what);
        }
        what = "".equals(what) ? what : Codec.encrypt(what);
        recordEvent(EventType.LOG, new EventTask(this, args, what));
    }

    public Object newHandle() {
        return new Token(this, null);
    }

    public String describe(ExperimentRuntime context) {
        Token token = new Token(this, null);
        token.init(null, "");
        return ClassNames.describe(context, Token.class);
    }

    public String extractValue(Object handle) {
        String value = null;
        if (handle instanceof Token) {
            Token token = (Token) handle;
            value = token.value;
        }
        return value;
    }
}
