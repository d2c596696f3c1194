package com.apptimize;

/** Takes a style update into the pager client and rebinds its pages. */
class StyleApplyTask extends Task {
    final StyleUpdateTask outer;

    StyleApplyTask(StyleUpdateTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.client.styleVersion = outer.styleVersion;
        outer.client.styles = outer.styles;
        outer.client.refresh();
    }
}
