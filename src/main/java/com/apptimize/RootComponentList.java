/*
 * Component list that begins holding only the root component, with that root and its client kept
 * as fields.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<Component> {
    final Component rootComponent;
    final Client client;

    RootComponentList(Client client, Component rootComponent) {
        super();

        this.client = client;
        this.rootComponent = rootComponent;
        add(rootComponent);
    }
}
