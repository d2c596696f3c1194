package com.apptimize;

import android.app.Activity;

/** Work that needs a resumed activity; queued on the {@link Dispatcher}. */
interface ActivityTask {
    void execute(Activity activity);
}
