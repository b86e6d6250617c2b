/*
 * Callback with no arguments and no result, run for its effect.
 */
package net.zenvevik.core.functions;

public interface Action0 {
    void run();
}
