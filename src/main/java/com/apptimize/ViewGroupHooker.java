/*
 * Hooks ViewGroup child methods so that one shared ChildChangeHook sees children being changed,
 * with the view factory's dispatcher at hand. The method names come from a string table that the
 * static initializer builds once. The constructor installs the hooks, and only while DebugMode is
 * active.
 */
package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupHooker {

    static final String TAG;

    ViewFactory viewFactory;

    Dispatcher dispatcher;

    private static final String[] STRINGS;

    static {
        // Decode the obfuscated string table
        String[] encoded = {"", "", "", "", ""};
        String[] strings = new String[encoded.length];
        // Each character is XORed with one of five keys picked by its position modulo 5, so
        // position 7 uses key 108.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 55;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning makes equal table entries share one String instance.
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
        TAG = ViewGroupHooker.class.getSimpleName();
    }

    public ViewGroupHooker(ViewFactory viewFactory) {
        this.viewFactory = viewFactory;
        this.dispatcher = viewFactory.createDelegate();
        installHooks();
    }

    private void installHooks() {
        if (DebugMode.isActive()) {
            try {
                // One hook instance serves every hooked method, and each method is looked up by
                // name with a single View parameter.
                ChildChangeHook activeMethod = new ChildChangeHook(this, null);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(STRINGS[3], new Class[]{View.class}), activeMethod);
                    DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(STRINGS[2], new Class[]{View.class}), activeMethod);
                    // Below Android M, only the first two hooks are added while ViewFactory.h is
                    // 0, and the finally block still releases DebugMode on this return.
                    if (ViewFactory.h == 0) {
                        return;
                    }
                }
                DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(STRINGS[1], new Class[]{View.class}), activeMethod);
                DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(STRINGS[4], new Class[]{View.class}), activeMethod);
            } catch (NoSuchMethodException e) {
                SdkLogger.warning(TAG, STRINGS[0], e);
            } finally {
                DebugMode.release();
            }
        }
    }
}
