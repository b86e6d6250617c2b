/*
 * Unchecked exception for the magic package, carrying only a message string.
 */
package com.solvavex.solitaire.magic;

public class MagicException extends RuntimeException {
    public MagicException(String detailMessage) {
        super(detailMessage);
    }
}
