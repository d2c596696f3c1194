/*
 * Applies the expected values of the tracker's property rules to one view in two passes. The first
 * pass resolves each rule's path to an OverrideKey and asks the tracker to reset that set of keys.
 * The second pass reads each property, records the first value seen for the key in the tracker's
 * overrides, and writes the expected value when it differs. The view is asked to lay out again
 * only when this run wrote something.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewPropertyApplier extends Task {
    final View view;
    final ViewTracker tracker;

    ViewPropertyApplier(ViewTracker tracker, View view) {
    	super();
    	this.tracker = tracker;
    	this.view = view;
    }

    @Override public void run() {
        int mode = LoopControl.mode;
        // A set, so rules that resolve to the same key are passed to resetAll once.
        Set overrideKeys = new HashSet();
        for (final PropertyRule rule : tracker.snapshot.getProperties()) {
            final OverrideKey key = tracker.resolver.resolve(view, rule.getPath());
            if (key != null) overrideKeys.add(key);
            if (mode != 0) break;
        }
        tracker.resetAll(overrideKeys);

        boolean anyWritten = false;
        for (final PropertyRule rule : tracker.snapshot.getProperties()) {
            final OverrideKey key = tracker.resolver.resolve(view, rule.getPath());
            if (key == null) {
                // Logs the view text and the rule path when the path resolves to no key on this
                // view.
                SdkLogger.warning(ViewTracker.TAG, String.format(MESSAGES[0], view.toString(), rule.getPath()));
                if (mode == 0) continue;
            }
            // The suspended flag is raised around the read and write and restored in finally, so
            // the earlier value comes back even if the read or write throws.
            boolean wasSuspended = tracker.suspended;
            tracker.suspended = true;
            try {
                Object value = key.read(view);
                // Only the first value read for a key is stored, so later runs keep the earliest
                // recorded value for that key.
                if (!tracker.overrides.containsKey(key)) tracker.overrides.put(key, value);
                // Comparison uses JsonUtils.jsonEquals, so a view that already shows the expected
                // value gets no write and does not count toward the layout request.
                if (!JsonUtils.jsonEquals(value, rule.getExpected())) {
                    key.write(view, rule.getExpected());
                    anyWritten = true;
                }
            } catch (JSONException e) {
                SdkLogger.warningTagged(ViewTracker.TAG, MESSAGES[2] + key.getName(), e);
            } catch (ViewException e) {
                SdkLogger.warningTagged(ViewTracker.TAG, MESSAGES[1] + key.getName(), e);
            } finally {
                tracker.suspended = wasSuspended;
            }
            if (mode != 0) break;
        }
        // A layout request needs both a non-empty overrides map and at least one write in this
        // run.
        if (!tracker.overrides.isEmpty() && anyWritten) {
            view.requestLayout();
        }
    }
	
	/**
	 * Three interned strings from the static initializer: index 0 is formatted with the view text
	 * and rule path, and indexes 1 and 2 are prefixed to key names in warnings.
	 */
	private static final String[] MESSAGES;
	
    // Decodes the obfuscated message strings.
    static {
        String[] tempName = new String[3];
        String encoded = "";
        int counter = 0;
        do {
            char[] charList = encoded.toCharArray();
            for (int index = 0; index < charList.length; index++) {
                char item = charList[index];
                int mod;
                switch (index % 5) {
                    case 0:
                        mod = 0x7e;
                        break;
                    case 1:
                        mod = 0x33;
                        break;
                    case 2:
                        mod = 0x36;
                        break;
                    case 3:
                        mod = 0x55;
                        break;
                    default:
                        mod = 0x6d;
                        break;
                }
                charList[index] = (char) (item ^ mod);
            }
            tempName[counter] = new String(charList).intern();
            encoded = "";
            counter++;
        } while (counter < tempName.length);
        MESSAGES = tempName;
    }
	
}
