/*
 * ChildChangeHook posts this task; when it runs, the view node rebuilds its children.
 */
package com.apptimize;

class ChildRefreshTask extends Task {
    final ViewNode node;

    ChildRefreshTask(ViewNode node) {
        this.node = node;
    }

    @Override
    public void run() {
        node.refreshChildren();
    }
}
