package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class qc {

    static final String b;

    ViewFactory c;

    Dispatcher a;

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
            strings[index] = new String(chars).intern();
        }
        d = strings;
        b = qc.class.getSimpleName();
    }

    public qc(ViewFactory viewFactory) {
        this.c = viewFactory;
        this.a = viewFactory.createDelegate();
        a();
    }

    private void a() {
        if (DebugMode.isActive()) {
            try {
                w6 activeMethod = new w6(this, null);
                if (Build.VERSION.SDK_INT < 23) {
                    DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(d[3], new Class[]{View.class}), activeMethod);
                    DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(d[2], new Class[]{View.class}), activeMethod);
                    if (ViewFactory.h == 0) {
                        return;
                    }
                }
                DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(d[1], new Class[]{View.class}), activeMethod);
                DebugMode.addHookIfMissing(ViewGroup.class.getDeclaredMethod(d[4], new Class[]{View.class}), activeMethod);
            } catch (NoSuchMethodException e) {
                SdkLogger.warning(b, d[0], e);
            } finally {
                DebugMode.release();
            }
        }
    }
}
