/*
 * Pairs players for one tourney match and records its winner, picking one at random on demand when
 * none is set.
 */
package com.solvavex.solitaire.tourney;

import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.List;

public class TourneyMatch
{

    private List<Player> players;
    private Player       winner;

    public TourneyMatch(Player player1, Player player2)
    {
        this.players = new ArrayList<Player>();

        this.players.add(player1);
        this.players.add(player2);
    }

    public TourneyMatch(List<Player> players)
    {
        // The given list is stored as is, so later changes to it show up here.
        this.players = players;
    }

    public List<Player> getPlayers()
    {
        return players;
    }

    public Player chooseRandomWinner()
    {
        if (winner == null)
        {
            // Only the first two players can be drawn, each with even odds. A winner already set
            // is returned unchanged.
            if (Math.random() < 0.5)
            {
                setWinner(players.get(0));
            }
            else
            {
                setWinner(players.get(1));
            }
        }
        return winner;

    }

    public void setWinner(Player winner)
    {
        this.winner = winner;
    }

    public boolean hasPlayer(Player player)
    {
        return players.contains(player);
    }

    public Player getOpponent(Player player)
    {
        Player opponent = null;
        int index = players.indexOf(player);
        if (index >= 0)
        {
            // Treats the match as two players: index 0 returns the second player, any later index
            // the first, and a player not in the match gives null.
            opponent = index > 0 ? players.get(0) : players.get(1);
        }
        return opponent;
    }

}
