package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class qf {
    private final q8 b;
    private final List<oj> a;

    public qf(q8 starter, List<oj> components2) {
        boolean flag = py.b;
        this.b = starter;
        if (components2 == null && !flag) {
            this.a = null;
        } else {
            this.a = new ArrayList<>(components2);
        }
        if (ax.d) {
            py.b = !flag;
        }
    }

    public static qf a(q8 parent2) {
        return new qf(parent2, null);
    }

    public static qf a(List<oj> components2) {
        return new qf(null, components2);
    }

    public q8 a() {
        return this.b;
    }

    public List<oj> b() {
        q8 cachedValue = this.b;
        if (cachedValue != null) {
            return cachedValue.b();
        }
        return this.a;
    }

}
