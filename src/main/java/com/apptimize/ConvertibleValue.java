package com.apptimize;

/**
 * Marks a variant node of the config tree: the values under it replace the defaults when the variant is chosen.
 */
interface ConvertibleValue {
}
