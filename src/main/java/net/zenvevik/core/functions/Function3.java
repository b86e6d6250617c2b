/*
 * Callback taking three typed arguments and returning a value of type R.
 */
package net.zenvevik.core.functions;

public interface Function3<T1, T2, T3, R> {
    R call(T1 arg1, T2 arg2, T3 arg3);
}
