/*
 * Type-level runtime annotation that names a debug section and flags whether it is refreshable,
 * which is the default. The nested OnRefresh is a bare marker for methods.
 */
package net.zenvevik.evo.drawer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DebugSection {
    String name() default "";

    boolean refreshable() default true;

    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface OnRefresh {
    }
}
