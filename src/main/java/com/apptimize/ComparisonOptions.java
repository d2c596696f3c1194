package com.apptimize;

/**
 * Options for Component.compare; the defaults are used.
 */
class ComparisonOptions {
}
