package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Puts the clip on the clipboard (the clipboard service needs a looper thread). */
class ClipDataCopyTask extends Task {
    final Context context;
    final ClipData clip;
    final String type;

    ClipDataCopyTask(final Context context, final ClipData clip, final String type) {
        this.context = context;
        this.clip = clip;
        this.type = type;
    }

    @Override
    public void run() {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
    }
}
