/*
 * Pairs a shuffle seed with a 4K flag. toString shows both; for example, seed 42 with the flag set
 * gives "42 [4k]", and with it clear gives "42 [no_4k]".
 */
package com.solvavex.solitaire.game;

import java.util.Locale;

/**
 * Shuffle helper
 */
public class Shuffle {
    int shuffle;
    boolean is4k;

    public Shuffle(boolean is4k, int shuffle) {
        this.is4k = is4k;
        this.shuffle = shuffle;
    }

    public int getShuffle() {

        return shuffle;
    }

    public void setShuffle(int shuffle) {
        this.shuffle = shuffle;
    }

    public boolean is4K() {
        return is4k;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s [%s]", String.valueOf(shuffle), (is4k ? "4k" : "no_4k"));
    }
}
