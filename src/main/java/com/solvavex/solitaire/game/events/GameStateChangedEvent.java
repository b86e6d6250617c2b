/*
 * Event pairing one of four GameState values with a Player. The state is final, while the public
 * player field can be reassigned after construction.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.models.Player;

public class GameStateChangedEvent extends BaseEvent {

    public final GameState state;
    public Player player;

    public GameStateChangedEvent(Object sender, GameState state, Player player) {
        super(sender);
        this.state = state;
        this.player = player;
    }

    public enum GameState {FINISH_WITH_SCORE, FINISH_WITHOUT_SCORE,
                            START_PLAYER_COUNTDOWN, START_OPPONENT_COUNTDOWN}
}
