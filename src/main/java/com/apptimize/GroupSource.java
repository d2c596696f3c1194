package com.apptimize;

import java.util.Map;
import java.util.Set;

/** The user's tag groups (group name to tags), used by targeting conditions. */
interface GroupSource {
    Map<String, Set<String>> getGroups();
}
