/*
 * Tests one string-keyed map entry and returns true to accept it.
 */
package com.apptimize;

import java.util.Map;

interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
