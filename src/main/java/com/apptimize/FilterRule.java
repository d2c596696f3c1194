/*
 * A tree of rules whose default matching hands the rule itself to a predicate.
 */
package com.apptimize;

import java.util.List;

public interface FilterRule {
    default boolean matches(NodePredicate userState) {
        return userState.test(this);
    }

    List<FilterRule> getChildren();
}
