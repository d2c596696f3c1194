/*
 * Callbacks for a named value changing, either with its new set of values or without it.
 */
package com.apptimize;

import java.util.Set;

interface ValueListener {
    void onValuesChanged(String name, Set<String> values);

    void onValueChanged(String name);
}
