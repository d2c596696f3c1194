package com.apptimize;

/** Access to a dynamic variable's parts for the SDK itself. */
class ApptimizeVarInternals {
    static String getKey(ApptimizeVar<?> var) {
        return var.key;
    }

    static Object getQualifier(ApptimizeVar<?> var) {
        return var.qualifier;
    }

    static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    /** The value set for the variable, else its default. */
    static Object getValue(ApptimizeVar<?> var) {
        Object value = Apptimize.dynamicVariables.get(var);
        return value != null ? value : var.defaultValue;
    }
}
