/*
 * Contract for any object that reports an integer level through one getter.
 */
package com.solvavex.solitaire.game;

public interface LeveledEntity {
    int getLevel();
}
