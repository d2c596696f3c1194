package com.apptimize;

class qg {
    private int a = 0;

    private qg() {
    }

    qg(gu token) {
        this();
    }

    static int _access$100(qg holder) {
        return holder.a;
    }

    static int _access$102(qg holder, int value) {
        holder.a = value;
        return value;
    }
}
