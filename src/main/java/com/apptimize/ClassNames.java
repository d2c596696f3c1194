package com.apptimize;

import java.lang.reflect.Method;

/** Class names and method look-up for the hooks. */
class ClassNames {
    static String nameOf(final Class<?> type) {
        return type.getSimpleName();
    }

    static String describe(final ExperimentRuntime context, final Class<?> type) {
        return type.getName();
    }

    /** The declared method of the class or of its nearest superclass that has it, made accessible. */
    static Method findMethod(final Class<?> type, final String name, final Class<?>... argTypes) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                final Method method = c.getDeclaredMethod(name, argTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
