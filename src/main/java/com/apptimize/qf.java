package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class qf {
    private final CachedValue b;
    private final List<Component> a;

    public qf(CachedValue starter, List<Component> components2) {
        boolean flag = py.b;
        this.b = starter;
        if (components2 == null && !flag) {
            this.a = null;
        } else {
            this.a = new ArrayList<>(components2);
        }
        if (FlowState.toggled) {
            py.b = !flag;
        }
    }

    public static qf fromParent(CachedValue parent2) {
        return new qf(parent2, null);
    }

    public static qf fromComponents(List<Component> components2) {
        return new qf(null, components2);
    }

    public CachedValue getParent() {
        return this.b;
    }

    public List<Component> getComponents() {
        CachedValue cachedValue = this.b;
        if (cachedValue != null) {
            return cachedValue.getComponents();
        }
        return this.a;
    }

}
