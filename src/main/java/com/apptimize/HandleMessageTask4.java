package com.apptimize;

import android.os.Message;

class HandleMessageTask4 extends Task {
    final Message msg;
    final ServiceBridge outer;

    HandleMessageTask4(ServiceBridge serviceBridge, Message message) {
        this.outer = serviceBridge;
        this.msg = message;
    }

    @Override
    public void run() {
        this.outer.sendMessage(this.msg);
    }
}
