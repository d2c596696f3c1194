/*
 * Writes one byte frame to the SocketWriter's socket while holding the writer's lock, so frames
 * from separate tasks do not interleave, and hands any IO or runtime failure to the writer's
 * handler.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends Task {
    final SocketWriter writer;
    final byte[] frame;

    FrameWriteTask(SocketWriter writer, byte[] frame) {
    	super();
    	this.writer = writer;
    	this.frame = frame;
    }

    @Override public void run() {
        try {
            synchronized (writer.lock) {
                // A null socket means nothing is connected, so the frame is dropped without an
                // error.
                if (null != writer.socket) {
                    OutputStream outputStream = writer.socket.getOutputStream();
                    outputStream.write(frame);
                    outputStream.flush();
                }
            }
        }
        catch (IOException e) {
            writer.handler.onError(e);
        } catch (RuntimeException e) {
            writer.handler.onError(e);
        }
    }
}
