/*
 * Callback taking two typed arguments and returning a value of type R.
 */
package net.zenvevik.core.functions;

public interface Function2<T1, T2, R> {
    R call(T1 arg1, T2 arg2);
}
