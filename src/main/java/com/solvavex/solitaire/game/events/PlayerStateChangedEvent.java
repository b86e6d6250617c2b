/*
 * Event pairing one of four PlayerState values with a Player. The state is final, but the public
 * player field may be changed after construction.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.models.Player;

public class PlayerStateChangedEvent extends BaseEvent {

    public PlayerStateChangedEvent(Object sender, PlayerState state, Player player) {
        super(sender);

        this.state = state;
        this.player = player;
    }

    public final PlayerState state;

    public Player player;

    public enum PlayerState {STATE_WIN, STATE_STUCK, STATE_STOP, STATE_FORFEIT}

}
