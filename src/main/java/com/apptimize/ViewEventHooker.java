/*
 * On construction, takes a Dispatcher from the host and installs hooks through
 * DebugMode.addHookIfMissing. Two View methods get a ViewHook, and one AdapterView method, taking
 * (View, int, long), gets an AdapterHook. The methods are found by reflection, using names from
 * the decoded strings, and each hook receives this hooker.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public class ViewEventHooker {
    static final String TAG = ViewEventHooker.class.getSimpleName();
    ViewFactory host;
    Dispatcher delegate;
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a five-value key
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            strings[index] = new String(chars).intern();
        }
    }

    public ViewEventHooker(ViewFactory host) {
        this.host = host;
        // delegate is assigned before hookViewEvents runs, so it is already set when hooks are
        // given a reference to this object.
        delegate = host.createDelegate();
        hookViewEvents();
    }

    private void hookViewEvents() {
        try {
            // All three lookups share one try block. If an earlier lookup throws
            // NoSuchMethodException, the hooks after it are not installed, while hooks already
            // added stay in place, and a warning is logged.
            Method viewMethod = View.class.getMethod(strings[0]);
            DebugMode.addHookIfMissing(viewMethod, new ViewHook(this, null));
            // getMethod needs the exact parameter types View, int and long, as well as a public
            // method.
            Method adapterMethod = AdapterView.class.getMethod(strings[1], View.class, int.class, long.class);
            DebugMode.addHookIfMissing(adapterMethod, new AdapterHook(this, null));
            Method otherViewMethod = View.class.getMethod(strings[3]);
            DebugMode.addHookIfMissing(otherViewMethod, new ViewHook(this, null));
        } catch (NoSuchMethodException e) {
            SdkLogger.warning(TAG, strings[2], e);
        }
    }
}
