/*
 * Accepts a map entry only when KeyRegistry.instance has no unqualified key for that entry's key,
 * that is, when getUnqualifiedKey returns null.
 */
package com.apptimize;

import java.util.Map;

final class UnqualifiedKeyFilter implements EntryFilter {

    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return KeyRegistry.instance.getUnqualifiedKey(entry.getKey()) == null;
    }

}
