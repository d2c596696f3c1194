package com.apptimize;

import java.io.Serializable;

/** An entry of a CollectionRecord. */
public class CollectionEntry implements Serializable {
    private static final long serialVersionUID = 0L;
}
