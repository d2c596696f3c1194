package com.apptimize;

/**
 * A fetch of tag values run for a tag manager (qh); its callbacks report back to that manager.
 */
class FetchTask {
    final qh this$0;

    FetchTask(qh manager) {
        this.this$0 = manager;
    }
}
