/*
 * Holds what is needed to resume a match: copies of the user and opponent boards, the start time
 * and a placeholder Game that carries only the state, along with the tourney, store items helper
 * and last game result. save copies the boards through saveState into fresh boards, and clearGame
 * drops them so that hasSavedGame becomes false.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.magic.StoreItemsHelper;
import com.solvavex.solitaire.tourney.BaseTourney;

import java.util.List;

public class GameState {

    private SolitaireBoard playerBoard;
    private List<SolitaireBoard> opponentBoards;
    private long start;
    StoreItemsHelper storeItemsHelper;

    public GameState save(Game currentGame){
        savedGame  = new Game();
        // set also registers this placeholder on the global bus when the state is init, and tries
        // to unregister it when the state is over.
        savedGame.set(currentGame.getState());
        saveGame(currentGame);
        return this;
    }

    BaseTourney tourney;
    Game savedGame;
    private GameResultEvent gameResult;

    public GameResultEvent getGameResult(){
        return gameResult;
    }

    public void setGameResult(GameResultEvent gameResult)
    {
        this.gameResult = gameResult;
    }

   /**
    * A saved game counts only when it was saved in the ready state and has a user board and at
    * least one opponent board.
    */
   public boolean hasSavedGame(){
       return savedGame != null && savedGame.isReady() && playerBoard != null && opponentBoards != null && opponentBoards.size() > 0;
            }

    public BaseTourney getTourney() {
        return tourney;
    }

    public Game getGame(){
        return savedGame;
    }

    public void clearGame() {
        savedGame = null;
        playerBoard = null;
        opponentBoards = null;
    }

    private void saveGame(Game currentGame){
        playerBoard = new SolitaireBoard(null);
        currentGame.getPlayerBoard().saveState(playerBoard);
        opponentBoards = currentGame.saveOpponentBoards();
        setStart(currentGame.getStart());

    }

    public GameState setTourney(BaseTourney t) {
        tourney = t;
        return this;
    }

    public SolitaireBoard getPlayerBoard() {
        return playerBoard;
    }

    public List<SolitaireBoard> getOpponentBoards() {
        return opponentBoards;
    }

    public StoreItemsHelper getStoreItemsHelper() {
        return storeItemsHelper;
    }

    public void setStoreItemsHelper(StoreItemsHelper storeItemsHelper) {
        this.storeItemsHelper = storeItemsHelper;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
