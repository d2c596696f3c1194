package com.apptimize;

import java.util.ArrayList;

class qe extends ArrayList<oj> {
    final oj val$rootComponent;
    final qv this$0;

    qe(qv componentRegistry2, oj rootComponent2) {
        this.this$0 = componentRegistry2;
        this.val$rootComponent = rootComponent2;
        add(this.val$rootComponent);
    }
}
