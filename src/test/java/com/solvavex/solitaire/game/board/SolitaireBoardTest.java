/*
 * Plays single moves on the user's board from a two-player Game dealt on the first-game shuffle
 * and checks the rules and scoring that follow. The expected cards all come from the fixed deal
 * described in the class comment. Moves go through GameTestSupport's drag and tap, which follow
 * the game screen's touch path, and a recorder on the global bus catches the events they post.
 * Without an animator set, undo and magic finish before they return; the magnet test installs an
 * animator that defers each move to the next main-looper turn.
 */
package com.solvavex.solitaire.game.board;

import static com.solvavex.solitaire.game.GameTestSupport.FIRST_GAME;
import static com.solvavex.solitaire.game.GameTestSupport.drag;
import static com.solvavex.solitaire.game.GameTestSupport.layout;
import static com.solvavex.solitaire.game.GameTestSupport.opponent;
import static com.solvavex.solitaire.game.GameTestSupport.players;
import static com.solvavex.solitaire.game.GameTestSupport.tap;
import static com.solvavex.solitaire.game.GameTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.GameTestSupport;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.game.events.CardMovedEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.helpers.HintHelper;
import com.solvavex.solitaire.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SolitaireBoardTest {

    // seed 23016 deals the piles K♥ | Q♥ 10♥ | 3♣ A♣ A♥ | 10♦ 6♣ 2♦ 9♦ | 8♦ 3♥ 5♥ 2♥ 8♣ | ... A♦ | ... A♠ 3♦
    private Game game;
    /**
     * The user's board, the one every test moves cards on; the opponent board stays untouched as
     * the dealt reference.
     */
    private SolitaireBoard board;
    private final GameTestSupport.Events events = new GameTestSupport.Events();

    @Before
    public void setUp() {
        game = new Game();
        // One opponent is enough to have a second board for comparing the deal and for the
        // first-to-foundation race.
        game.init(new User(RuntimeEnvironment.getApplication()), players(opponent("Ann", 17)), FIRST_GAME);
        board = game.getPlayerBoard();
        GlobalEventBus.get().register(events);
    }

    @After
    public void tearDown() {
        GlobalEventBus.onDestroy();
    }

    @Test
    public void everyPlayerGetsTheSameDealOfTheSeed() {
        // The same seed must give both boards identical piles, stock and foundations.
        assertEquals(layout(board), layout(game.getOpponentBoards().get(0)));
        for (int i = 0; i < 7; i++) {
            CardPile pile = board.getPiles().get(i);
            // Pile i holds i hidden cards under one face-up card, so the seven piles use 28 cards
            // and leave 24 for the stock.
            assertEquals(i, pile.getFaceDownCards().size());
            assertEquals(1, pile.getFaceUpCards().size());
            assertTrue(pile.peekTopCard().isVisible());
        }
        assertEquals(24, board.getWorkingDeck().getFaceDownContainer().getAllCards().size());
        // The face-up top of each of the seven piles, left to right, as the deal in the class
        // comment gives them.
        assertEquals("K♥ 10♥ A♥ 9♦ 8♣ A♦ 3♦", tops());
    }

    @Test
    public void drawingTurnsTheStockOntoTheWasteAndAnEmptyStockTakesTheWasteBack() {
        WorkingDeck deck = board.getWorkingDeck();
        // A copy of the stock is taken first, because turning cards empties the original list.
        CardSet dealtStock = new CardSet(deck.getFaceDownContainer().getAllCards());

        deck.turnCard(true);
        // The first turn shows the stock's last card, so turning takes cards from the end of the
        // list.
        assertEquals(dealtStock.getLast(), deck.getFaceUpContainer().peekTopCard());
        assertTrue(deck.getFaceUpContainer().peekTopCard().isVisible());
        // 23 more turns make 24 in all and empty the stock.
        for (int i = 1; i < 24; i++) {
            deck.turnCard(true);
        }
        assertTrue(deck.getFaceDownContainer().getAllCards().isEmpty());
        assertEquals(24, deck.getFaceUpContainer().getAllCards().size());

        // A turn on an empty stock moves the waste back in its dealt order, face down, and counts
        // a pass.
        deck.turnCard(true);

        assertTrue(deck.getFaceUpContainer().getAllCards().isEmpty());
        assertEquals(dealtStock, deck.getFaceDownContainer().getAllCards());
        assertFalse(deck.getFaceDownContainer().peekTopCard().isVisible());
        assertEquals(1, deck.getPasses());
        assertEquals(1, events.of(DeckResetEvent.class).get(0).passes);
    }

    @Test
    public void aCardMovesOntoATableauPileOrItsFoundationAndARefusedDropChangesNothing() {
        Card eightOfClubs = top(board, 4);
        // 8♣ goes on 9♦, a black card one lower on a red one; pile 4 then shows 2♥.
        assertTrue(drag(board, eightOfClubs, board.getPiles().get(3)));
        assertEquals("9♦ 8♣", faceUp(3));
        assertEquals("2♥", faceUp(4)); // the pile turns its new top

        // A tap with no target lets the board find the container; the ace it finds is the hearts
        // foundation.
        assertTrue(tap(board, top(board, 2))); // A♥
        assertTrue(tap(board, top(board, 4))); // 2♥
        assertEquals("Foundation ♥0: A♥ 2♥ ", board.getFoundations().get(0).toString());

        String before = layout(board);
        assertFalse(drag(board, top(board, 1), board.getPiles().get(0))); // 10♥ on K♥
        assertFalse(drag(board, top(board, 6), board.getFoundations().get(2))); // 3♦ on the empty ♦ foundation
        // Refused drops are put back by revertAction, so the layout matches the snapshot taken
        // before them.
        assertEquals(before, layout(board));
    }

    @Test
    public void aMoveIsReportedAsMadeOnItsBoard() {
        // GameFragment.onCardsMoved tells the user's moves from the opponents' by the sender
        tap(board, top(board, 2));

        // The sender of the event is the board the move was made on.
        assertSame(board, events.of(CardMovedEvent.class).get(0).sender);
    }

    @Test
    public void tableauPilesTakeAlternateColoursOneLowerAndOnlyAKingWhenEmpty() {
        // A pile with no hidden cards whose face-up card is 9♥.
        CardPile pile = new CardPile(0, new CardSet(), CardSet.withCard(card(Suit.HEARTS, CardValue.NINE)));
        // A black 8 with a red 7 on it is taken as a whole run.
        assertTrue(pile.canAddCards(run(card(Suit.CLUBS, CardValue.EIGHT), card(Suit.HEARTS, CardValue.SEVEN))));
        // Refused for being the same colour as the 9.
        assertFalse(pile.canAddCards(run(card(Suit.DIAMONDS, CardValue.EIGHT))));
        assertFalse(pile.canAddCards(run(card(Suit.SPADES, CardValue.SEVEN))));
        // Refused for being higher than the 9.
        assertFalse(pile.canAddCards(run(card(Suit.SPADES, CardValue.TEN))));

        CardPile empty = new CardPile(1);
        assertTrue(empty.canAddCards(run(card(Suit.SPADES, CardValue.KING), card(Suit.HEARTS, CardValue.QUEEN))));
        // An empty pile refuses anything but a king.
        assertFalse(empty.canAddCards(run(card(Suit.SPADES, CardValue.QUEEN))));
    }

    @Test
    public void foundationsTakeTheirAceFirstThenTheSameSuitUpwardOneCardAtATime() {
        Foundation spades = new Foundation(1);
        // An empty foundation refuses anything but the ace, and the ace only of its suit.
        assertFalse(spades.canAddCards(run(card(Suit.SPADES, CardValue.TWO))));
        assertFalse(spades.canAddCards(run(card(Suit.HEARTS, CardValue.ACE))));
        spades.addCards(run(card(Suit.SPADES, CardValue.ACE)));

        assertTrue(spades.canAddCards(run(card(Suit.SPADES, CardValue.TWO))));
        assertFalse(spades.canAddCards(run(card(Suit.SPADES, CardValue.THREE))));
        assertFalse(spades.canAddCards(run(card(Suit.CLUBS, CardValue.TWO))));
        // A foundation takes one card at a time, even when the pair would be in order.
        assertFalse(spades.canAddCards(run(card(Suit.SPADES, CardValue.TWO), card(Suit.SPADES, CardValue.THREE))));
    }

    @Test
    public void theFirstPlayerToSendACardUpGetsTheBonusPoint() {
        SolitaireBoard opponentBoard = game.getOpponentBoards().get(0);

        tap(board, top(board, 2)); // A♥
        tap(opponentBoard, top(opponentBoard, 2));

        // The user sends A♥ up first: 1 point plus the 1-point first bonus makes 2.
        assertEquals(2, board.getTotalPoints());
        assertEquals(2, events.of(ScoreChangedEvent.class).get(0).addedScore);
        // The opponent's later A♥ earns just its 1 point.
        assertEquals(1, opponentBoard.getGameResult().getPoints());
        assertEquals(0, opponentBoard.getGameResult().getFirstBonus());
        assertEquals(1, opponentBoard.getGameResult().getTotalPoints());
    }

    @Test
    public void undoPutsTheCardsBackTurnsTheTurnedCardDownAndTakesThePointsBack() {
        drag(board, top(board, 4), board.getPiles().get(3)); // 8♣ on 9♦, 2♥ turns
        tap(board, top(board, 2)); // A♥ up, A♣ turns
        final boolean[] done = new boolean[2];

        // Two undos reverse the tap and then the drag, newest first.
        board.performUndoAnimated(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        board.performUndoAnimated(new Runnable() {
            public void run() {
                done[1] = true;
            }
        });

        // Without an animator the callbacks have already run when the calls return.
        assertTrue(done[0] && done[1]);
        assertEquals(0, board.getTotalPoints());
        // Undoing both moves brings the board back to the deal, the same as the untouched opponent
        // board.
        assertEquals(layout(game.getOpponentBoards().get(0)), layout(board));
        // The card turned up by the drag, 2♥, is face down again after the undo.
        assertFalse(board.getPiles().get(4).getFaceDownCards().getLast().isVisible());
        assertFalse(board.canUndo());
    }

    @Test
    public void theHintOffersTheMagnetWhenACardCanGoUpElseAMove() {
        HintHelper hints = new HintHelper(game);

        // A♥ can go up at the start, so the hint offers the magnet when it may.
        assertEquals(Hint.HintType.MAGNET, hints.getHint(true).getHintType());
        Hint move = hints.getHint(false);
        assertEquals(Hint.HintType.MOVE, move.getHintType());
        // Without the magnet the hint is 8♣ onto pile 3, where 9♦ lies.
        assertEquals("[8♣]", move.getCardSet().toString());
        assertSame(board.getPiles().get(3), move.getTargetContainer());
    }

    @Test
    public void magicTurnsTheLowestHiddenCardUpOntoTheWasteAndClearsTheUndo() {
        drag(board, top(board, 4), board.getPiles().get(3));
        assertTrue(board.canUseMagic());
        final boolean[] done = new boolean[1];

        board.performMagicAnimated(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });

        assertTrue(done[0]);
        Card magic = board.getWorkingDeck().getFaceUpContainer().peekTopCard();
        // After the drag, pile 2's hidden cards are 3♣ and A♣; magic turns up A♣, the lower of the
        // two, onto the waste.
        assertEquals(card(Suit.CLUBS, CardValue.ACE), magic);
        assertTrue(magic.isVisible());
        assertEquals("[3♣]", board.getPiles().get(2).getFaceDownCards().toString());
        assertFalse(board.canUndo());
    }

    @Test
    public void theMagnetSendsEveryCardThatFitsUpOneByOneAndClearsTheUndo() {
        drag(board, top(board, 4), board.getPiles().get(3));
        // Each move now completes on the main looper's next turn, so the magnet's chain needs the
        // looper to run.
        board.setAnimationHelper(new GameTestSupport.InstantAnimator(RuntimeEnvironment.getApplication()));

        board.setMagnetActive(true);
        // One idle runs the whole chain, each landed move letting the next start.
        shadowOf(Looper.getMainLooper()).idle();

        // 2♥ lies open on pile 4 after the drag, and A♣ turns up on pile 2 once A♥ has left it.
        assertEquals("[A♥, 2♥]", board.getFoundations().get(0).getAllCards().toString());
        assertEquals("[A♦]", board.getFoundations().get(2).getAllCards().toString());
        assertEquals("[A♣]", board.getFoundations().get(3).getAllCards().toString());
        // Four cards go up, each the first of its kind: 4 × (1 point + 1 bonus) = 8.
        assertEquals(8, board.getTotalPoints());
        assertFalse(board.canUndo());
    }

    /**
     * The tops of the seven piles, joined by spaces, for comparison with the dealt layout.
     */
    private String tops() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            sb.append(i > 0 ? " " : "").append(top(board, i));
        }
        return sb.toString();
    }

    /**
     * Only the face-up cards of the pile, bottom to top, joined by spaces.
     */
    private String faceUp(int pile) {
        StringBuilder sb = new StringBuilder();
        for (Card c : board.getPiles().get(pile).getFaceUpCards()) {
            sb.append(sb.length() > 0 ? " " : "").append(c);
        }
        return sb.toString();
    }

    private static Card card(Suit suit, CardValue value) {
        return new Card(suit, value);
    }

    /**
     * Builds a CardSet in the given order, the form canAddCards and addCards take.
     */
    private static CardSet run(Card... cards) {
        CardSet set = new CardSet();
        for (Card c : cards) {
            set.add(c);
        }
        return set;
    }
}
