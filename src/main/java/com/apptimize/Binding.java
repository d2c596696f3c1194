/*
 * A plain value object that can only be built through create, which hands its arguments to the
 * private constructor unchanged.
 */
package com.apptimize;

/** A named view property bound to its setter. */
class Binding {
    final String name;
    final BindingKind kind;
    final PropertyValueType valueType;
    /**
     * ActionResolver applies a binding only to views that are instances of this setter's owner
     * class.
     */
    final MethodSignature setter;

    private Binding(String name, BindingKind kind, PropertyValueType valueType, MethodSignature setter) {
        this.name = name;
        this.kind = kind;
        this.valueType = valueType;
        this.setter = setter;
    }

    static Binding create(String name, BindingKind kind, PropertyValueType valueType, MethodSignature setter) {
        return new Binding(name, kind, valueType, setter);
    }
}
