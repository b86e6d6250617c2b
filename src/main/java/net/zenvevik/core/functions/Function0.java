/*
 * Callback taking no arguments and returning a value of type R.
 */
package net.zenvevik.core.functions;

public interface Function0<R> {
    R call();
}
