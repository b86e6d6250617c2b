/*
 * Defines the four card suits, each with a fixed code that picks its color and display symbol.
 */
package com.solvavex.solitaire.game.enums;

public enum Suit {
    SPADES(0),
    DIAMONDS(1),
    HEARTS(2),
    CLUBS(3);

    private final int value;

    private Suit(int value) {
        this.value = value;
    }

    /**
     * Codes 1 and 2, diamonds and hearts, are red; spades and clubs are black.
     */
    public Color getColor() {
        return value == 1 || value == 2 ? Color.RED : Color.BLACK;
    }


    @Override
    public String toString() {
        // Maps each code to its suit symbol character.
        String s;
        switch (value) {
            case 0:
                s = "♠";
                break;
            case 1:
                s = "♦";
                break;
            case 2:
                s = "♥";
                break;
            case 3:
                s = "♣";
                break;
            default:
                s = "unset";
                break;
        }

        return s;
    }

    public static enum Color {BLACK, RED}
}
