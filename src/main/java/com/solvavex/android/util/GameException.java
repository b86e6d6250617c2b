package com.solvavex.android.util;

/**
 * A broken game-state rule (invalid cards, counts, actions). The message carries the extra details given.
 */
public class GameException extends RuntimeException {

    public GameException(String message, Object... details) {
        super(buildMessage(message, details));
    }

    private static String buildMessage(String message, Object... details) {
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        if (details != null) {
            for (Object detail : details) {
                sb.append(' ').append(detail);
            }
        }
        return sb.toString();
    }
}
