package com.solvavex.build;

import net.zenvevik.android.utils.Logger;

/**
 * Reports broken conditions. It only logs (with the stack of the caller), it does not stop the caller:
 * callers go on, or return, after a failed check.
 */
public class Assert {

    public static void True(boolean condition, String message) {
        if (!condition) {
            Logger.e(new AssertionError("Assertion failed: " + message));
        }
    }
}
