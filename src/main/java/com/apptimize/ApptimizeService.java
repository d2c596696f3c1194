package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's own service. Every process of the app binds it through a ServiceBridge; it keeps one Messenger per
 * client process and relays each change of a synced object to the other processes.
 */
public class ApptimizeService extends Service implements Handler.Callback {
    /** Set while the service lives in this process: changes are then applied here (Scheduler.isReady). */
    static volatile boolean running;
    /** The Scheduler of the SDK started in this process, handed over at the start (Scheduler.setBridge). */
    static volatile Scheduler scheduler;

    static final Map<Integer, Messenger> clients = new HashMap<>();

    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
        running = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                addClient(msg.getData().getInt(ServiceBridge.STRINGS[0]), msg.replyTo);
                send(msg.replyTo, Message.obtain(null, 4));
                return true;
            case 4:
                addClient(msg.arg1, msg.replyTo);
                send(msg.replyTo, Message.obtain(null, 3, scheduler != null ? 1 : 0, 0));
                return true;
            case 5:
                synchronized (clients) {
                    clients.remove(msg.arg1);
                }
                return true;
            case 1:
                if (scheduler != null) {
                    scheduler.dispatchTrack(msg);
                } else {
                    relay(msg);
                }
                return true;
            case 3:
                relay(msg);
                return true;
            case 6:
                broadcast(5, new Bundle(), -1);
                stopSelf();
                return true;
            default:
                return false;
        }
    }

    private static void addClient(int pid, Messenger client) {
        synchronized (clients) {
            clients.put(pid, client);
        }
    }

    /** Tells the other processes of a track (what=1 -> 1 {key, checksum}) or value (what=3 -> 2 {...}) message. */
    static void relay(Message msg) {
        Bundle b = msg.getData();
        Bundle out = new Bundle();
        if (msg.what == 1) {
            out.putString(ServiceBridge.STRINGS[4], b.getString(ServiceBridge.STRINGS[12]));
            out.putLong(ServiceBridge.STRINGS[5], b.getLong(ServiceBridge.STRINGS[15]));
            broadcast(1, out, b.getInt(ServiceBridge.STRINGS[11]));
        } else {
            out.putString(ServiceBridge.STRINGS[20], b.getString(ServiceBridge.STRINGS[8]));
            out.putString(ServiceBridge.STRINGS[18], b.getString(ServiceBridge.STRINGS[10]));
            out.putLong(ServiceBridge.STRINGS[19], b.getLong(ServiceBridge.STRINGS[6]));
            out.putSerializable(ServiceBridge.STRINGS[17], b.getSerializable(ServiceBridge.STRINGS[7]));
            broadcast(2, out, b.getInt(ServiceBridge.STRINGS[9]));
        }
    }

    /** Sends a message to every client but the sender, dropping those that are gone. */
    static void broadcast(int what, Bundle data, int senderPid) {
        synchronized (clients) {
            Iterator<Map.Entry<Integer, Messenger>> it = clients.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Messenger> client = it.next();
                if (client.getKey() == senderPid) {
                    continue;
                }
                Message msg = Message.obtain(null, what);
                msg.setData(data);
                if (!send(client.getValue(), msg)) {
                    it.remove();
                }
            }
        }
    }

    private static boolean send(Messenger client, Message msg) {
        try {
            client.send(msg);
            return true;
        } catch (RemoteException e) {
            SdkLogger.warning(ServiceBridge.TAG, String.valueOf(e), e);
            return false;
        }
    }
}
