package com.apptimize;

import java.io.Serializable;

/** A parameter of a Request. */
public class RequestParam implements Serializable {
    private static final long serialVersionUID = 0L;
}
