package com.apptimize;

import java.util.List;

public interface FilterRule {
    boolean matches(UserState userState);

    List<FilterRule> getChildren();
}
