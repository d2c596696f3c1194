package com.apptimize;

/**
 * standard is the only kind a Binding can have.
 */
enum BindingKind {
    standard
}
