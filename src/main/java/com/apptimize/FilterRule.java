package com.apptimize;

import java.util.List;

public interface FilterRule {
    boolean matches(NodePredicate userState);

    List<FilterRule> getChildren();
}
