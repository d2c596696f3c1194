/*
 * Declares the operations a process uses toward ApptimizeService, from binding and registering to
 * sending tracked changes and value updates, and leaves the transport to subclasses.
 */
package com.apptimize;

/** The messages a process sends to ApptimizeService. */
abstract class ServiceClient {
    public abstract int getPid();

    public abstract void bind();

    public abstract void sendTrackEvent(String key, String method, long checksum, Object[] args);

    public abstract void sendValueUpdate(String hash, String name, long checksum, Object[] defaultValue);

    public abstract void setHandler(BridgeHandler handler);

    public abstract void sendRegister();

    public abstract void sendUnregister();

    public abstract void sendShutdown();
}
