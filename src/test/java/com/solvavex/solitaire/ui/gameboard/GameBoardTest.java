/*
 * Drives a running game board under Robolectric through BoardUser: drawing, tapping, dragging and
 * refused moves, the power-ups, the in-game menu, a rotation and the test bot. Two tests register
 * anonymous Otto subscribers on the global event bus. These collect the SolitaireBoard that sends
 * each CardMovedEvent, kept only for round opponents or only for the user, and the tests compare
 * those boards with what the screen shows. The helpers drawUntilAMove and toFoundation tap the
 * face-down deck until a legal move or a foundation play appears. tableau and faceDownCards read
 * the piles under R.id.pileContainer.
 */
package com.solvavex.solitaire.ui.gameboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.CardMovedEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreZeroFragment;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;
import com.solvavex.solitaire.ui.modals.SettingsFragment;
import com.solvavex.solitaire.ui.modals.SoundFragment;
import com.solvavex.solitaire.ui.modals.TutorialFragment;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import test.solvavex.solitaire.BasicTestBot;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    @Before
    public void framesFollowTheLooper() {
        BoardUser.framesFollowTheLooper();
    }

    @Test
    public void theUserDrawsSendsDragsAndIsRefusedWhileTheOpponentsPlayTheirBoards() {
        // The magnet is switched off through the application context before RunningApp.returning,
        // so it is already off when this board opens.
        GameConfigHelper.setMagnetActive(RuntimeEnvironment.getApplication(), false);
        final List<SolitaireBoard> opponentMoves = new ArrayList<>();
        final RunningApp app = RunningApp.returning();
        // The subscriber is registered before the round starts, so no early opponent move is
        // missed. A board is added once per event, so the same opponent board can appear many
        // times.
        GlobalEventBus.get().register(new Object() {
            @Subscribe
            public void onCardsMoved(CardMovedEvent event) {
                SolitaireBoard board = (SolitaireBoard) event.sender;
                if (app.activity.getCurrentTourney().getRoundOpponents().contains(board.getPlayer())) {
                    opponentMoves.add(board);
                }
            }
        });
        // Passing app reuses the activity the subscriber reads its tourney from. clearBubbles is
        // chained on the BoardUser that atTheFirstRound returns.
        BoardUser user = BoardUser.atTheFirstRound(app).clearBubbles();

        CardContainer faceDown = user.deck(R.id.deckFaceDownReservedId).getCardContainer();
        int left = faceDown.getAllCards().size();
        // One draw moves exactly one card. If, say, 24 cards are face down, the deck drops to 23
        // and the face-up deck then holds 1.
        user.draw();
        assertEquals(left - 1, faceDown.getAllCards().size());
        assertEquals(1, user.deck(R.id.deckFaceUpReservedId).getCardContainer().getAllCards().size());

        // The profile's score is read before any foundation play, so a rise can be asserted
        // afterwards.
        int score = user.score(user.shown(R.id.containerPlayerProfile));
        PlayingCardView ace = null;
        // Taps the face-down deck up to 30 times and stops once toFoundation finds a top card that
        // a foundation accepts. The assignment inside the condition keeps that card in ace.
        for (int i = 0; i < 30 && (ace = toFoundation(user)) == null; i++) {
            user.tap(user.shown(R.id.deckFaceDownReservedId));
        }
        user.tapCard(ace);
        // A tap on a card that a foundation accepts sends it there, and that move raises the shown
        // score.
        assertTrue(ace.getCard().getCardContainer() instanceof Foundation);
        assertTrue(user.score(user.shown(R.id.containerPlayerProfile)) > score);

        // drawUntilAMove gives a card with a legal target. Tapping it must move it out of its
        // container, which assertNotSame checks by identity.
        BoardUser.Move move = drawUntilAMove(user);
        CardContainer from = move.card.getCard().getCardContainer();
        user.tapCard(move.card);
        assertNotSame(from, move.card.getCard().getCardContainer());

        move = drawUntilAMove(user);
        // A drag onto the chosen pile must land the card in exactly that pile's container.
        user.drag(move.card, move.pile);
        assertSame(move.pile.getCardContainer(), move.card.getCard().getCardContainer());

        // The drag must refuse the pair that move(false) returns, so the card ends in the
        // container it started from.
        move = user.move(false);
        from = move.card.getCard().getCardContainer();
        user.drag(move.card, move.pile);
        assertSame(from, move.card.getCard().getCardContainer());

        // While the user acted, the opponents played on their own boards. Each event's board must
        // show its current total among the scores of the four knockout profiles.
        assertFalse("the opponents move their cards", opponentMoves.isEmpty());
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.knockout_1, R.id.knockout_2, R.id.knockout_3, R.id.knockout_4}) {
            shown.add(user.score(user.shown(id)));
        }
        for (SolitaireBoard opponent : opponentMoves) {
            assertTrue(shown.contains(opponent.getTotalPoints()));
        }
    }

    /**
     * Taps the face-down deck up to 30 times while move(true) finds nothing, then asks once more.
     * After 30 taps with no move found, the result is still null.
     */
    private static BoardUser.Move drawUntilAMove(BoardUser user) {
        for (int i = 0; i < 30 && user.move(true) == null; i++) {
            user.tap(user.shown(R.id.deckFaceDownReservedId));
        }
        return user.move(true);
    }

    /**
     * Checks the face-up deck first, then each tableau pile in the order piles returns them,
     * against every foundation. It returns the card view of the first top card a foundation
     * accepts, or null if none fits. The null check on peekTopCard skips empty containers.
     */
    private static PlayingCardView toFoundation(BoardUser user) {
        List<CardContainer> from = new ArrayList<>();
        from.add(user.deck(R.id.deckFaceUpReservedId).getCardContainer());
        for (CardPileLayout pile : user.piles(R.id.pileContainer)) {
            from.add(pile.getCardContainer());
        }
        for (CardContainer container : from) {
            for (CardPileLayout foundation : user.piles(R.id.foundationContainer)) {
                if (container.peekTopCard() != null
                        && foundation.getCardContainer().canAddCards(CardSet.withCard(container.peekTopCard()))) {
                    return container.peekTopCard().getCardView();
                }
            }
        }
        return null;
    }

    @Test
    public void thePowerUpsUndoHintSpendMagicAndToggleTheMagnetAndAUserWithoutMagicIsRefused() {
        // Opening the menu and pressing the magnet toggle turns it off, and GameConfigHelper reads
        // that back from the activity.
        BoardUser user = BoardUser.atTheFirstRound();
        user.press(R.id.btnOpenMenu).app.run(1000);
        user.press(R.id.btnMagnet).app.run(1000);
        assertFalse(GameConfigHelper.isMagnetActive(user.app.activity));

        BoardUser.Move move = drawUntilAMove(user);
        CardContainer from = move.card.getCard().getCardContainer();
        user.tapCard(move.card);
        assertNotSame(from, move.card.getCard().getCardContainer());
        // Undo after the tap must put the card back in the very container it left.
        user.press(R.id.btnUndo).app.run(500);
        assertSame(from, move.card.getCard().getCardContainer());

        user.press(R.id.btnHint);
        assertTrue("a hint shows", hintShown(user));

        // Magic counts down from 5. Before each press the button text starts with the current
        // count, and each press leaves one fewer face-down card across the tableau. So the loop
        // checks the texts 5, 4, 3, 2 and 1 and five drops of one card each.
        for (int magic = 5; magic > 0; magic--) {
            assertTrue(magicText(user).startsWith(String.valueOf(magic)));
            int faceDown = faceDownCards(user);
            user.press(R.id.btnMagic).app.run(700);
            assertEquals(faceDown - 1, faceDownCards(user));
        }
        assertTrue(magicText(user).startsWith("0"));
        user.press(R.id.btnMagic).app.run(500);
        // the zero-magic store, or the notice showMagicStore gives while the store has nothing to sell
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        List<String> notices = Arrays.asList(user.app.activity.getString(R.string.notifier_text_no_internet),
                user.app.activity.getString(R.string.notifier_text_magic_store_unavailable));
        // Either refusal passes: the store modal, or a showing alert whose message equals one of
        // the two notice strings. Either way the count must stay 0.
        assertTrue("the refusal opens", user.modal() instanceof MagicStoreZeroFragment
                || alert != null && alert.isShowing() && notices.contains(shadowOf(alert).getMessage().toString()));
        assertTrue(magicText(user).startsWith("0"));
    }

    /**
     * Only the leading digits of this text are compared, through startsWith.
     */
    private static String magicText(BoardUser user) {
        return ((TextView) user.shown(R.id.btnMagicContent)).getText().toString();
    }

    /**
     * Sums the face-down cards over every tableau pile. Each pile's container is cast to CardPile
     * to reach getFaceDownCards.
     */
    private static int faceDownCards(BoardUser user) {
        int count = 0;
        for (CardPileLayout pile : user.piles(R.id.pileContainer)) {
            count += ((CardPile) pile.getCardContainer()).getFaceDownCards().size();
        }
        return count;
    }

    /**
     * The hint counts as shown if any CardPileLayout in the animation overlay glows. Otherwise it
     * counts if the face-down deck or the magic button container has an animation set.
     */
    private static boolean hintShown(BoardUser user) {
        ViewGroup overlay = (ViewGroup) user.app.activity.findViewById(R.id.animationOverlay);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof CardPileLayout && ((CardPileLayout) overlay.getChildAt(i)).isGlow()) {
                return true;
            }
        }
        return user.shown(R.id.deckFaceDownReservedId).getAnimation() != null
                || user.shown(R.id.magicButtonContainer).getAnimation() != null;
    }

    @Test
    public void theInGameMenuOpensSettingsHelpAndSoundAndItsExitForfeitsLikeBack() {
        BoardUser user = BoardUser.atTheFirstRound();
        user.clearBubbles();
        // Back asks for confirmation first. Confirming leaves neither a dialog nor a modal open.
        user.app.activity.onBackPressed();
        user.app.run(500);
        assertTrue(user.dialog() instanceof ConfirmDialogFragment);
        user.tap(user.shown(R.id.btnConfirm));
        assertTrue(user.dialog() == null && user.modal() == null);

        user.press(R.id.btnOpenMenu).app.run(1000);
        user.press(R.id.btnSettings).app.run(500);
        assertTrue(user.modal() instanceof SettingsFragment);
        // Back closes the settings modal.
        user.app.activity.onBackPressed();
        user.app.run(500);
        assertTrue(user.modal() == null);

        user.press(R.id.btnOpenMenu).app.run(1000);
        user.press(R.id.btnHelp).app.run(500);
        assertTrue(user.modal() instanceof TutorialFragment);
        // Inside the game, the fourth Next on the help tutorial closes it and opens no other
        // modal.
        for (int page = 0; page < 4; page++) {
            user.app.click(R.id.btnNext);
        }
        assertTrue(user.modal() == null);

        // After clearBubbles, one press of the sound button opens SoundFragment as a dialog, and
        // Close dismisses it.
        user.press(R.id.soundButton);
        assertTrue(user.dialog() instanceof SoundFragment);
        user.app.click(R.id.btnClose);
        assertTrue(user.dialog() == null);

        user.press(R.id.btnOpenMenu).app.run(1000);
        // Exit also asks for confirmation. Cancel on this dialog puts the main menu in the game
        // container and leaves no tourney started.
        user.press(R.id.btnExit).app.run(500);
        assertTrue(user.dialog() instanceof ConfirmDialogFragment);
        user.tap(user.shown(R.id.btnCancel)).app.run(1000);
        Fragment shown = user.app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
        assertTrue(shown instanceof MainMenuFragment);
        assertFalse(user.app.activity.getTourneyHelper().isTourneyStarted());
    }

    @Test
    public void aRotationKeepsTheGame() {
        GameConfigHelper.setMagnetActive(RuntimeEnvironment.getApplication(), false);
        BoardUser user = BoardUser.atTheFirstRound();
        user.clearBubbles();
        // Six taps on the face-down deck change the face-up deck and the piles, giving a state to
        // compare across the rotation.
        for (int i = 0; i < 6; i++) {
            user.tap(user.shown(R.id.deckFaceDownReservedId));
        }
        user.app.run(1000);
        Fragment board = user.app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
        // The state is kept as strings (the face-up list and the tableau from tableau) plus the
        // shown score, so equal content passes even though the rebuilt views are new.
        String faceUp = user.deck(R.id.deckFaceUpReservedId).getCardContainer().getAllCards().toString();
        String piles = tableau(user);
        int score = user.score(user.shown(R.id.containerPlayerProfile));

        // Adding the land qualifier and calling onConfigurationChanged must rebuild the game
        // fragment. The new GameFragment is a different instance with the same cards and score,
        // and the fourth knockout view is still present.
        RuntimeEnvironment.setQualifiers("+land");
        user.app.activity.onConfigurationChanged(user.app.activity.getResources().getConfiguration());
        user.app.run(1000);

        Fragment rebuilt = user.app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
        assertTrue(rebuilt instanceof GameFragment);
        assertNotSame(board, rebuilt);
        assertEquals(faceUp, user.deck(R.id.deckFaceUpReservedId).getCardContainer().getAllCards().toString());
        assertEquals(piles, tableau(user));
        assertEquals(score, user.score(user.shown(R.id.containerPlayerProfile)));
        assertNotNull(user.app.view(R.id.knockout_4));

        // The rebuilt board must still score: a foundation play after the rotation raises the
        // score above the one recorded before it.
        PlayingCardView ace = null;
        for (int i = 0; i < 30 && (ace = toFoundation(user)) == null; i++) {
            user.tap(user.shown(R.id.deckFaceDownReservedId));
        }
        user.tapCard(ace);
        assertTrue("the rebuilt board scores its moves", user.score(user.shown(R.id.containerPlayerProfile)) > score);
    }

    /**
     * Each pile's card list is followed by '|'. A card that moves between piles changes this
     * string even where joining all the cards in order would give the same text.
     */
    private static String tableau(BoardUser user) {
        StringBuilder cards = new StringBuilder();
        for (CardPileLayout pile : user.piles(R.id.pileContainer)) {
            cards.append(pile.getCardContainer().getAllCards()).append('|');
        }
        return cards.toString();
    }

    @Test
    public void theTestBotStartedOnTheRunningBoardPlaysItsTaps() throws Exception {
        final List<SolitaireBoard> userMoves = new ArrayList<>();
        final RunningApp app = RunningApp.returning();
        GlobalEventBus.get().register(new Object() {
            @Subscribe
            public void onCardsMoved(CardMovedEvent event) {
                // Only boards whose player is a User are kept, so the bot's taps show up as new
                // entries.
                if (((SolitaireBoard) event.sender).getPlayer() instanceof User) {
                    userMoves.add((SolitaireBoard) event.sender);
                }
            }
        });
        // The draw sends a user move, so the first collected board is the user's own. The list is
        // then emptied so only the bot's moves count.
        BoardUser user = BoardUser.atTheFirstRound(app).draw().clearBubbles();
        SolitaireBoard board = userMoves.get(0);
        userMoves.clear();

        // The bot gets the user's board and the animation overlay. Its private running field is
        // opened by reflection because the test must stop the bot itself.
        BasicTestBot bot = new BasicTestBot(board, (FrameLayout) user.shown(R.id.animationOverlay));
        Field running = BasicTestBot.class.getDeclaredField("running");
        running.setAccessible(true);
        bot.start();
        try {
            // Up to 200 runs of 100 each, ending as soon as one user move arrives.
            for (int i = 0; i < 200 && userMoves.isEmpty(); i++) {
                app.run(100);
            }
        } finally {
            // running is set false in finally even if the loop throws, so the bot stops before the
            // test ends, and the last app.run lets its final post run.
            running.set(bot, false);
            Thread.sleep(100); // the bot's last post runs within this test
            app.run(100);
        }
        assertFalse("the bot's taps move the user's cards", userMoves.isEmpty());
    }
}
