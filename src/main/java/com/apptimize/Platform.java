package com.apptimize;

import android.content.Context;

/** The host the SDK runs in: app and SDK versions, and posting to its threads. */
class Platform {
    private final Context context;

    Platform(Context context) {
        this.context = context;
    }

    String getAppVersion() {
        return AppRuntimeInfo.getVersionName(context);
    }

    String getSdkVersion() {
        return AppRuntimeInfo.getSdkVersion();
    }

    void post(ThreadType type, Task task) {
        AppRuntimeInfo.postToMainThread(task);
    }
}
