/*
 * Ranks of playing cards from ace (1) to king (13), each carrying its number for sequence checks
 * and a short label for display.
 */
package com.solvavex.solitaire.game.enums;

public enum CardValue {
    ACE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6),
    SEVEN(7),
    EIGHT(8),
    NINE(9),
    TEN(10),
    JACK(11),
    QUEEN(12),
    KING(13);

    public final int intValue;

    private CardValue(int intValue) {
        this.intValue = intValue;
    }

    /**
     * True only when this rank is exactly one above other: THREE.isNext(TWO) is true,
     * TWO.isNext(THREE) false, ACE.isNext(KING) false.
     */
    public boolean isNext(CardValue other) {
        return other != null && intValue == other.intValue + 1;
    }

    @Override
    public String toString() {
        String s;
        // Ace and face cards become letters; 2 to 10 print as digits, so TEN gives "10".
        switch (intValue) {
            case 1:
                s = "A";
                break;
            case 11:
                s = "J";
                break;
            case 12:
                s = "Q";
                break;
            case 13:
                s = "K";
                break;
            default:
                s = String.valueOf(intValue);
                break;
        }

        return s;
    }
}
