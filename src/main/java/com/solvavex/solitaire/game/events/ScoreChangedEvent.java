/*
 * Event carrying its sender, the total score and the points just added; the constructor takes the
 * total before the increment.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ScoreChangedEvent extends BaseEvent {
    public int addedScore;
    public int score;

    public ScoreChangedEvent(Object sender, int score, int addedScore) {
        super(sender);
        this.addedScore = addedScore;
        this.score = score;
    }
}
