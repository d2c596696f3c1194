/*
 * Decides at startup which rollout stage this install is in, and answers stage queries from that
 * one static value. init first loads the stage saved on disk into savedState. It then parses the
 * install ID and picks state: a saved stage wins, and otherwise the install ID is hashed against
 * each stage's fraction. isInRollout reads savedState, so loadSavedState must run before it, and
 * init ensures this. The getters only read state, so they report stage a until init has run, and c
 * if init stops early.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutState {

    private static final String TAG;

    /**
     * The stage the getters read; set by the static block and by init.
     */
    private static RolloutStage state;

    /* The state parsed from disk, ignoring any adjustment made based on user ID hash */
    private static RolloutStage savedState;

    /**
     * Strings indexed by position: 0 to 2 prefix log lines, and 3 and 4 are the parent and child
     * of the saved-stage file.
     */
    private static final String[] STRINGS;

    static {
        // Decode the obfuscated string table
        String[] encoded = {"", "", "", "", ""};
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 16;
                        break;
                }
                // Each character is XORed with one of five keys that cycle with its position, so
                // position 7 uses the same key as position 2.
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
        TAG = RolloutState.class.getSimpleName();
        state = RolloutStage.a;
        savedState = RolloutStage.a;
    }

    public static void init(Context context, String installID, RolloutOptions manager) {
        boolean flag = Apptimize.x;
        // Starts at c, so an install ID that can't be parsed leaves the stage at c rather than at
        // an earlier value.
        state = RolloutStage.c;
        // Must come before the checks below, because every branch and isInRollout compare against
        // savedState.
        loadSavedState(context);

        UUID installUuid;
        try {
            installUuid = UUID.fromString(installID);
        } catch (Exception e) {
            // An unparsable ID returns here with state c and without the closing log line.
            return;
        }

        // While flag is false, the first branch that sets state ends the block, so the checks
        // below run in priority order.
        resolved:
        {
            // When the rollout is already decided, no hashing happens: the result is a saved
            // stage, else b if hooks are wanted, else c.
            if (manager.rolloutDecided()) {
                if (savedState != RolloutStage.a) {
                    state = savedState;
                    if (!flag) {
                        break resolved;
                    }
                }

                if (manager.hooksWanted()) {
                    state = RolloutStage.b;
                    if (!flag) {
                        break resolved;
                    }
                }

                state = RolloutStage.c;
                if (!flag) {
                    break resolved;
                }
            }

            // With the rollout undecided, a stage saved by an earlier run is kept as it is.
            if (savedState != RolloutStage.a) {
                state = savedState;
                if (!flag) {
                    break resolved;
                }
            }

            if (manager.hooksWanted()) {
                // With the stage fractions here, an install value of 0.3 is below b's 0.5 but not
                // below i's 0.25, so state ends at b; 0.1 passes both and ends at i; 0.7 ends at
                // e.
                state = isInRollout(installUuid, RolloutStage.b) ? RolloutStage.b : RolloutStage.e;
                // This break does not depend on flag: e, or b without i, is final.
                if (state != RolloutStage.b || !isInRollout(installUuid, RolloutStage.i)) {
                    break resolved;
                }
                state = RolloutStage.i;
                if (!flag) {
                    break resolved;
                }
            }

            // With flag false, this is reached only when hooks are not wanted; an install value
            // below d's 0.1 gives d, the stage isBlocked reports.
            if (isInRollout(installUuid, RolloutStage.d)) {
                state = RolloutStage.d;
                if (!flag) {
                    break resolved;
                }
            }

            // Otherwise an install in i's share gets i, and one in neither share keeps c.
            if (isInRollout(installUuid, RolloutStage.i)) {
                state = RolloutStage.i;
            }
        }

        SdkLogger.info(TAG, STRINGS[0] + state.getValue());
    }

    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isAllowed() {
        // Both b and i count as allowed; only i counts as fully enabled.
        return state == RolloutStage.b || state == RolloutStage.i;
    }

    public static boolean isBlocked() {
        return state == RolloutStage.d;
    }

    public static boolean isFullyEnabled() {
        return state == RolloutStage.i;
    }

    // Maps the low 28 bits of the install ID onto [0, 1] and compares it with the state's rollout fraction
    private static boolean isInRollout(UUID installID, RolloutStage state) {
        // A stage equal to the saved one always passes whatever the hash, so a saved stage is
        // never undone by a fraction check.
        if (savedState == state) {
            return true;
        }

        long installNum = installID.getLeastSignificantBits();
        // 268435455 is 2^28 - 1 and serves as both mask and divisor: low bits 0x8000000 give
        // 134217728 / 268435455, just over 0.5, which fails b's fraction of 0.5; all ones gives
        // exactly 1.0, which no fraction here passes.
        double installValue = (double) (268435455L & installNum) / 2.68435455E8D;
        return installValue < state.getFraction();
    }

    private static void loadSavedState(Context context) {
        boolean flag = Apptimize.x;
        // Reset first, so a missing or unreadable file leaves a, whose code also seeds savedValue.
        savedState = RolloutStage.a;
        long savedValue = savedState.getValue();
        File rolloutStateFile = new File(STRINGS[3], STRINGS[4]);
        String fileVal = FileUtils.readText(rolloutStateFile);

        if (fileVal != null) {
            try {
                // Text that is not a number is logged, and the code of a is kept.
                savedValue = Long.parseLong(fileVal);
            } catch (Exception e) {
                SdkLogger.info(TAG, STRINGS[2] + fileVal, e);
            }
        }

        // Maps the code to its stage; while flag is false the first match is kept, and a code that
        // no stage has leaves a.
        for (RolloutStage state : RolloutStage.values()) {
            if (state.getValue() == savedValue) {
                savedState = state;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        // Logged only when the file gave text, even if that text did not parse.
        if (fileVal != null) {
            SdkLogger.info(TAG, STRINGS[1] + savedState.getValue());
        }
    }
}
