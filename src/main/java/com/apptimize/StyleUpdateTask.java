/*
 * Carries a style version and a style list for a client and, when run, schedules a StyleApplyTask
 * built from this task on the client's scheduler.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateTask extends Task {
    final Client client;
    final Integer styleVersion;
    final List styles;

    StyleUpdateTask(Client client, Integer styleVersion, List styles) {
    	super();
    	this.client = client;
    	this.styleVersion = styleVersion;
    	this.styles = styles;
    }

    @Override public void run() {
        client.scheduler.schedule(new StyleApplyTask(this));
    }
}
