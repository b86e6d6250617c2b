/*
 * Callback taking three typed arguments and returning nothing, run for effect.
 */
package net.zenvevik.core.functions;

public interface Action3<T1, T2, T3> {
    void run(T1 arg1, T2 arg2, T3 arg3);
}
