package com.apptimize;

import java.util.ArrayList;

class qe extends ArrayList<Component> {
    final Component val$rootComponent;
    final Client this$0;

    qe(Client componentRegistry2, Component rootComponent2) {
        this.this$0 = componentRegistry2;
        this.val$rootComponent = rootComponent2;
        add(this.val$rootComponent);
    }
}
