package com.apptimize;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The fragments a pager {@link Client} has seen. */
class FragmentHost {
    final Client host;
    final Set<Object> known = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    FragmentHost(Client host) {
        this.host = host;
    }

    void track(Object fragment) {
        known.add(fragment);
    }
}
