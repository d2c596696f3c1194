package com.apptimize;

import java.util.List;

/** A place in a view tree that its children resolve against: its snapshot and its component path. */
interface ViewState {
    Snapshot getSnapshot();

    /** A fresh list: callers append to it. */
    List<Component> getPaths();
}
