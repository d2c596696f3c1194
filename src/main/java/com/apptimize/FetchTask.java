package com.apptimize;

/**
 * A fetch of tag values run for a TagManager; its callbacks report back to that manager.
 */
class FetchTask {
    final TagManager manager;

    FetchTask(TagManager manager) {
        this.manager = manager;
    }
}
