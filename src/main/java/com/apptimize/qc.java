package com.apptimize;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class qc {

    static final String b;

    sq c;

    l1 a;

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

    public qc(sq viewFactory) {
        this.c = viewFactory;
        this.a = viewFactory.d();
        a();
    }

    private void a() {
        if (jq.s()) {
            try {
                w6 activeMethod = new w6(this, null);
                if (Build.VERSION.SDK_INT < 23) {
                    jq.b(ViewGroup.class.getDeclaredMethod(d[3], new Class[]{View.class}), activeMethod);
                    jq.b(ViewGroup.class.getDeclaredMethod(d[2], new Class[]{View.class}), activeMethod);
                    if (sq.h == 0) {
                        return;
                    }
                }
                jq.b(ViewGroup.class.getDeclaredMethod(d[1], new Class[]{View.class}), activeMethod);
                jq.b(ViewGroup.class.getDeclaredMethod(d[4], new Class[]{View.class}), activeMethod);
            } catch (NoSuchMethodException e) {
                jc.a(b, d[0], e);
            } finally {
                jq.c();
            }
        }
    }
}
