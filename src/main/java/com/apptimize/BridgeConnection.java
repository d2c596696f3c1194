package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/** Connects a ServiceBridge to ApptimizeService once bound. */
class BridgeConnection implements ServiceConnection {
    final ServiceBridge owner;

    BridgeConnection(ServiceBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder == null) {
            // No service behind the binding (e.g. not declared in the app): the bridge stays unconnected.
            return;
        }
        owner.serviceMessenger = new Messenger(binder);
        owner.sendHello();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.reset();
    }
}
