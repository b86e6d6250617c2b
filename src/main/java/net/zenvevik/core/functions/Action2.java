/*
 * Callback taking two typed arguments and returning nothing, run for effect.
 */
package net.zenvevik.core.functions;

public interface Action2<T1, T2> {
    void run(T1 arg1, T2 arg2);
}
