package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A bindable property of a view (a registered {@link Binding}): written through the binding's setter and read
 * through the getter that goes with it: the public no-argument method named like the setter after its lower-case
 * prefix, with a prefix no longer, returning the setter's argument type.
 */
class OverrideKey<V extends View, T, S> {
    private final Binding binding;

    OverrideKey(Binding binding) {
        this.binding = binding;
    }

    String getName() {
        return binding.name;
    }

    private Method setter() throws NoSuchMethodException {
        return binding.setter.owner.getMethod(binding.setter.name, binding.setter.argumentType);
    }

    private Method getter(Method setter) throws NoSuchMethodException {
        String name = setter.getName();
        int start = 0;
        while (start < name.length() && Character.isLowerCase(name.charAt(start))) start++;
        String property = name.substring(start);
        for (Method m : binding.setter.owner.getMethods()) {
            if (m.getParameterTypes().length == 0 && m.getName().endsWith(property)
                    && m.getName().length() <= name.length()
                    && binding.setter.argumentType.isAssignableFrom(m.getReturnType())) {
                return m;
            }
        }
        throw new NoSuchMethodException(property);
    }

    Object read(View view) {
        try {
            return getter(setter()).invoke(view);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new ViewException(e);
        }
    }

    void write(View view, Object value) {
        try {
            setter().invoke(view, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | IllegalArgumentException e) {
            throw new ViewException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OverrideKey && ((OverrideKey<?, ?, ?>) o).binding == binding;
    }

    @Override
    public int hashCode() {
        return binding.hashCode();
    }
}
