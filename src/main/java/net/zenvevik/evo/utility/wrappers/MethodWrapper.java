/*
 * Wrapper that reaches its value only through getter and setter methods and passes a null field.
 */
package net.zenvevik.evo.utility.wrappers;

import java.lang.reflect.Method;

public class MethodWrapper<T> extends FieldWrapper<T> {

    public MethodWrapper(Object host, Method getter, Method setter) {
        super(host, null, getter, setter);
    }
}
