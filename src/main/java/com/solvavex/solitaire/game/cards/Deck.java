/*
 * Builds the full set of cards face-down, one per value and suit pair, and shuffles it
 * reproducibly from an integer seed, remembering the last seed used.
 */
package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

public class Deck extends CardSet {

    private int currentSeed;

    public Deck() {
        initCards();
    }

    private void initCards() {
        // Values form the outer loop, so all suits of one value sit together before the next
        // value.
        for (CardValue value : CardValue.values()) {
            for (Suit suit : Suit.values()) {
                Card c = new Card(suit, value);
                c.setVisible(false);
                add(c);
            }
        }
    }

    public int getCurrentSeed() {
        return currentSeed;
    }

    public void shuffle(int deckId) {

        currentSeed = deckId;

        int x = deckId;

        int modulus = (int)Math.pow(2, 31);
        int multiplier = 214013;
        int increment = 2531011;

        // Walks from the last position down to 1, swapping each position with an index at or below
        // it. For example, with 52 entries and a drawn value of 100, position 51 swaps with 100 %
        // 52 = 48. The same seed always gives the same order.
        for (int integer = size(); integer > 1; integer--) {

            x = ((multiplier * x) % modulus + increment) % modulus;
            // Masking to 0..32767 keeps the value non-negative, so the modulo below yields a valid
            // index.
            int watcom_rand = (x >> 16) & 0x7FFF;

            swap(integer - 1, watcom_rand % integer);
        }
    }


    public void swap(int i, int j) {
        Card iCard = get(i);
        Card jCard = get(j);

        set(i, jCard);
        set(j, iCard);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Card c : this) {
            sb.append(c.toString());
            sb.append(" ");
        }

        return sb.toString();
    }

}
