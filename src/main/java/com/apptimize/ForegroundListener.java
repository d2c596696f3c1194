package com.apptimize;

import android.app.Activity;

/**
 * Toggles a message channel by app state: it is enabled when the app comes to the foreground and
 * disabled whenever an activity starts or resumes.
 */
class ForegroundListener implements ActivityListener {
    final MessageChannel outer;

    ForegroundListener(MessageChannel messageChannel) {
        this.outer = messageChannel;
    }

    @Override
    public void onForeground() {
        this.outer.setEnabled(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.outer.setEnabled(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start and resume share one path, so both disable the channel.
        onActivityResumed(activity);
    }
}
