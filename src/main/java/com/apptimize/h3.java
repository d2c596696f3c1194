package com.apptimize;

/** The two switches the rollout (qb.a) reads: with b() the bucket is not rolled, a() picks the enabled side. */
interface h3 {
    boolean a();

    boolean b();
}
