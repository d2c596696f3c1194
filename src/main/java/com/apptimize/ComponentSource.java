/*
 * Supplies a view path either from a page node or from a given list of components. When there is a
 * parent node, getComponents asks it on each call, so the result follows the node's later attach
 * calls. Otherwise it returns the list given at construction.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ComponentSource {
    private final CachedValue parent;
    private final List<Component> components;

    public ComponentSource(CachedValue starter, List<Component> components) {
        boolean flag = ComponentSourceFlag.value;
        this.parent = starter;
        if (components == null && !flag) {
            this.components = null;
        } else {
            // The ArrayList constructor copies the given list, so later changes to the caller's
            // list do not show here.
            this.components = new ArrayList<>(components);
        }
        if (FlowState.toggled) {
            ComponentSourceFlag.value = !flag;
        }
    }

    public static ComponentSource fromParent(CachedValue parent) {
        return new ComponentSource(parent, null);
    }

    public static ComponentSource fromComponents(List<Component> components) {
        return new ComponentSource(null, components);
    }

    public CachedValue getParent() {
        return this.parent;
    }

    public List<Component> getComponents() {
        if (this.parent != null) {
            return this.parent.getComponents();
        }
        return this.components;
    }

}
