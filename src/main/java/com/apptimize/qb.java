package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class qb {

    private static final String b;

    private static jf c;

    /* The state parsed from disk, ignoring any adjustment made based on user ID hash */
    private static jf a;

    private static final String[] d;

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
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        d = strings;
        b = qb.class.getSimpleName();
        c = jf.a;
        a = jf.a;
    }

    public static void a(Context context, String installID, h3 manager) {
        boolean flag = Apptimize.x;
        c = jf.c;
        a(context);

        UUID installUuid;
        try {
            installUuid = UUID.fromString(installID);
        } catch (Exception e) {
            return;
        }

        resolved:
        {
            if (manager.b()) {
                if (a != jf.a) {
                    c = a;
                    if (!flag) {
                        break resolved;
                    }
                }

                if (manager.a()) {
                    c = jf.b;
                    if (!flag) {
                        break resolved;
                    }
                }

                c = jf.c;
                if (!flag) {
                    break resolved;
                }
            }

            if (a != jf.a) {
                c = a;
                if (!flag) {
                    break resolved;
                }
            }

            if (manager.a()) {
                c = a(installUuid, jf.b) ? jf.b : jf.e;
                if (c != jf.b || !a(installUuid, jf.i)) {
                    break resolved;
                }
                c = jf.i;
                if (!flag) {
                    break resolved;
                }
            }

            if (a(installUuid, jf.d)) {
                c = jf.d;
                if (!flag) {
                    break resolved;
                }
            }

            if (a(installUuid, jf.i)) {
                c = jf.i;
            }
        }

        SdkLogger.info(b, d[0] + c.getValue());
    }

    public static int c() {
        return c.getValue();
    }

    public static boolean b() {
        boolean enabled;
        if (c != jf.b && c != jf.i) {
            enabled = false;
        } else {
            enabled = true;
        }

        return enabled;
    }

    public static boolean a() {
        boolean holdout;
        if (c == jf.d) {
            holdout = true;
        } else {
            holdout = false;
        }

        return holdout;
    }

    public static boolean d() {
        boolean fullyEnabled;
        if (c == jf.i) {
            fullyEnabled = true;
        } else {
            fullyEnabled = false;
        }

        return fullyEnabled;
    }

    // Maps the low 28 bits of the install ID onto [0, 1] and compares it with the state's rollout fraction
    private static boolean a(UUID installID, jf state) {
        if (a == state) {
            return true;
        }

        long installNum = installID.getLeastSignificantBits();
        double installValue = (double) (268435455L & installNum) / 2.68435455E8D;
        return installValue < state.getFraction();
    }

    private static void a(Context context) {
        boolean flag = Apptimize.x;
        a = jf.a;
        long savedValue = a.getValue();
        File rolloutStateFile = new File(d[3], d[4]);
        String fileVal = gy.b(rolloutStateFile);

        if (fileVal != null) {
            try {
                savedValue = Long.parseLong(fileVal);
            } catch (Exception e) {
                SdkLogger.info(b, d[2] + fileVal, e);
            }
        }

        jf[] stateArray = jf.values();
        int arraySize = stateArray.length;

        for (int i = 0; i < arraySize; ++i) {
            jf state = stateArray[i];

            if (state.getValue() == savedValue) {
                a = state;
                if (!flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        if (fileVal != null) {
            SdkLogger.info(b, d[1] + a.getValue());
        }
    }
}
