package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CallbackHandler extends Handler {
    final ServiceBridge owner;

    CallbackHandler(ServiceBridge owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message is handled inside a task run through SafeExecutor
        SafeExecutor.run(ServiceBridge.TAG, new DispatchMessageTask(this, msg));
    }

    /** Lets DispatchMessageTask hand a message it does not know to Handler's own handleMessage. */
    static void dispatchToSuper(CallbackHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
