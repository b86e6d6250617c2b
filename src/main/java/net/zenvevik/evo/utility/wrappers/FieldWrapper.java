/*
 * Reads and writes a value on a host object by reflection. It uses the getter and setter methods
 * when they are given, and otherwise the Field. The host is held only weakly.
 */
package net.zenvevik.evo.utility.wrappers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FieldWrapper<T> implements ValueWrapper<T> {

    /**
     * Held weakly so the wrapper does not keep the host alive; after the host is collected, null
     * is passed as the receiver.
     */
    private WeakReference<Object> hostReference;
    private Field field;

    /**
     * The setter and getter may each be null on their own, and each side then falls back to field.
     */
    private Method setter;
    private Method getter;

    public FieldWrapper(Object host, Field field) {
        this(host, field, null, null);
    }

    public FieldWrapper(Object host, Field field, Method getter, Method setter) {
        this.hostReference = new WeakReference<>(host);
        this.field = field;
        this.getter = getter;
        this.setter = setter;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller uses the value.
            return getter != null ?
                    (T) getter.invoke(hostReference.get()) :
                    (T) field.get(hostReference.get());
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection errors are rethrown unchecked, including exceptions thrown by the getter
            // or setter.
            throw new RuntimeException(e);
        }
    }

    public void set(T value) {
        try {
            if (setter != null)
                setter.invoke(hostReference.get(), value);
            else
                field.set(hostReference.get(), value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
