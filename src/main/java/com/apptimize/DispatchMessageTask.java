package com.apptimize;

import android.os.Message;

/**
 * Routes a Message by its what code to the matching call on the owner of its CallbackHandler.
 * Codes 1 to 5 each have their own handling, and any other code goes to the handler's super
 * dispatch.
 */
class DispatchMessageTask extends Task {
    final Message msg;
    final CallbackHandler outer;

    DispatchMessageTask(CallbackHandler handler, Message message) {
        this.outer = handler;
        this.msg = message;
    }

    @Override
    public void run() {
        // Read once, so every case in this run sees the same value.
        boolean fallThrough = Scheduler.flag;
        // While the flag is set, each case falls through to the next handler.
        switch (this.msg.what) {
            case 1:
                this.outer.owner.onSyncRequest(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 2:
                this.outer.owner.onValueResponse(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 4:
                this.outer.owner.bindDone();
                if (!fallThrough) {
                    return;
                }
            // Example: what 3 with arg1 1 starts the handler and returns, while arg1 0 stops it. A
            // null handler ends the run here, even when falling through.
            case 3:
                if (this.outer.owner.handler == null) {
                    return;
                }
                if (this.msg.arg1 != 0) {
                    this.outer.owner.handler.start();
                    if (!fallThrough) {
                        return;
                    }
                }
                this.outer.owner.handler.stop();
                if (!fallThrough) {
                    return;
                }
            case 5:
                // The flag is set before disable, so it is already true while Apptimize.disable
                // runs.
                this.outer.owner.shutdownRequested = true;
                Apptimize.disable();
                if (!fallThrough) {
                    return;
                }
            // Example: what 7 matches no case and comes straight here.
            default:
                CallbackHandler.dispatchToSuper(this.outer, this.msg);
                return;
        }
    }
}
