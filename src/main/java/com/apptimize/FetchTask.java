package com.apptimize;

/**
 * A fetch of tag values run for a TagGroupManager; its callbacks report back to that manager.
 */
class FetchTask {
    final TagGroupManager manager;

    FetchTask(TagGroupManager manager) {
        this.manager = manager;
    }
}
