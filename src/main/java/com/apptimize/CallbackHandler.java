package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {
    final ServiceBridge owner;

    CallbackHandler(ServiceBridge owner, Looper l) {
        super(l);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message is handled inside a task run through SafeExecutor
        SafeExecutor.run(ServiceBridge.TAG, new DispatchMessageTask(this, msg));
    }
}
