package com.apptimize;

/**
 * A test applied to the nodes of a config tree; true stops a first-match walk.
 */
interface NodePredicate {
    boolean test(FilterRule node);
}
