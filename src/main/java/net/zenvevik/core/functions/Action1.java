/*
 * Callback taking one argument of type T1 and returning nothing.
 */
package net.zenvevik.core.functions;

public interface Action1<T1> {
    void run(T1 arg1);
}
