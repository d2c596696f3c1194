package com.apptimize;

import java.util.HashSet;

/**
 * The names of the view properties whose values are image URIs. The names are not in this code base (they would
 * be hidden strings), so the set is empty.
 */
class ReservedNameSet extends HashSet<String> {
}
