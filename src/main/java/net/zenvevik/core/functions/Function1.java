/*
 * Single-argument callback returning R, used by Lists and Reflection for mapping and predicates.
 */
package net.zenvevik.core.functions;

public interface Function1<T1, R> {
    R call(T1 arg1);
}
