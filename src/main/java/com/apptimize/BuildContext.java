package com.apptimize;

import java.io.Serializable;

/** The context the record builders are made for; opaque to them. */
public class BuildContext implements Serializable {
    private static final long serialVersionUID = 0L;
}
