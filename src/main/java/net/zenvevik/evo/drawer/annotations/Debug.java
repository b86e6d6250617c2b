/*
 * Groups runtime-retained annotations that mark fields and methods for a debug UI. They cover
 * tracing, editing with optional accessor names, invocable actions, and fixed choice lists of
 * strings or ints. RUNTIME retention lets them be read by reflection while the app runs.
 */
package net.zenvevik.evo.drawer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class Debug {

    @Target({ElementType.FIELD, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Trace {
        String label() default "";
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Editable {
        /**
         * Getter, setter and label all default to an empty string, so an unset value cannot be
         * told apart from one set explicitly to empty.
         */
        String getter() default "";
        String setter() default "";
        String label() default "";
        boolean forceDirectAccess() default false;
    }

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Action {
        String label() default "";
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface StringValues {
        String[] value();
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IntValues {
        int[] value();
    }
}
