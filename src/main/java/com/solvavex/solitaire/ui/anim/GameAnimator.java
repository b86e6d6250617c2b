/*
 * Moves cards and shows hints, arrows, wiggles and tutorial bubbles on a shared overlay
 * FrameLayout that BaseAnimator supplies through getOverlay(). Card moves put a transfer pile into
 * the overlay, wait for its layout, slide it to the next free slot of the target pile, then remove
 * it and run the caller's callback. A card hint lifts the hinted cards and the target's top card
 * into glowing temporary piles, pulses them, and puts every card back on the first touch or when
 * the pulse ends. Arrow indicators are tracked per enum key in a map so they can be cleared by
 * exact value or by enum class. Only one bubble message exists at a time, and addViewToContainer
 * keeps it above everything added later.
 */
package com.solvavex.solitaire.ui.anim;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.TransferContainer;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.ftue.FtueBubbleHelper;
import com.solvavex.solitaire.game.ftue.FtueEntity;
import com.solvavex.solitaire.ui.gameboard.CardImageManager;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.solvavex.solitaire.ui.gameboard.PileBackground;
import com.solvavex.solitaire.ui.views.BackgroundCardView;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.ftue.BubbleMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class GameAnimator extends BaseAnimator {

    public static final int ANIMATION_DURATION_MS = 200;

    public static final int FLIP_CARD_ANIMATION_DURATION = 200;

    public static final int ANIMATION_DURATION_CARDS = 200;

    public static final int ANIMATION_DURATION_CARDS_FOUNDATION_MIN = 200;
    public static final int ANIMATION_DURATION_CARDS_FOUNDATION_MAX = 400;

    /**
     * Chosen once, when the class loads: 400 ms when the slow-foundation feature is enabled,
     * otherwise 200 ms.
     */
    public static final int ANIMATION_DURATION_CARDS_FOUNDATION = Config.enabled(FeatureDef.FT_ANIM_FOUNDATION_SLOW) ?
        ANIMATION_DURATION_CARDS_FOUNDATION_MAX : ANIMATION_DURATION_CARDS_FOUNDATION_MIN;

    /**
     * Wiggle rotation amplitudes passed to wiggle and rotateAnimation; getRotationDegrees picks
     * the tablet value or the handset value.
     */
    public static final float ROTATION_MAGIC_TABLET = 2.2f;
    public static final float ROTATION_MAGIC_HANDSET = 5f;

    /**
     * DURATION_MAGIC_HINT is the length of one wiggle or rotate run, and DELAY_MAGIC_HINT is the
     * pause before a persistent wiggle repeats.
     */
    public static final int DURATION_MAGIC_HINT = 1000;
    public static final int DELAY_MAGIC_HINT = 10000;

    public static final int DURATION_DECK_HINT = 450;

    /**
     * Indicator arrows grouped by the enum value they were created for; createIndicator fills it
     * and the clear methods remove the views from the overlay and drop the entries.
     */
    private HashMap<Enum, List<View>> visibleIndicators;

    /**
     * Supplies pile layouts and the card image manager, and owns the single touch intercept
     * listener that hints and bubbles install and clear.
     */
    private CardViewManager gameActivity;

    public GameAnimator(FrameLayout frameLayout, CardViewManager gameActivity) {
        super(frameLayout);
        this.gameActivity = gameActivity;
        this.visibleIndicators = new HashMap<>();
    }

    /**
     * A null origin container is passed on as a null origin view, and the transfer pile layout is
     * then created from that null view.
     */
    public void animateCards(CardContainer originContainer, CardContainer targetContainer, CardContainer srcContainer,
                             Runnable onComplete, int duration) {
        View originContainerView = originContainer != null ? originContainer.getView() : null;
        animateCards(originContainerView, targetContainer, srcContainer, onComplete, duration);
    }

    /**
     * Makes sure the transfer container has a view that is a direct child of the overlay. If it
     * has no view yet, a new pile layout is created from the origin view. If its view exists but
     * sits outside the overlay, that view is attached. If it is already in the overlay, nothing
     * changes, so repeated calls do not add it twice.
     */
    public void initTransferContainer(View originContainerView, CardContainer srcContainer) {
        if (srcContainer.getView() == null) {
            CardPileLayout srcContainerView = createPileLayout(originContainerView);
            srcContainerView.setCardContainer(srcContainer);
            addViewToContainer(srcContainerView);
        } else if (!isAddedToContainer(srcContainer.getView())) {
            addViewToContainer(srcContainer.getView());
        }
    }

    public CardPileLayout createPileLayout(View originPileView) {
        return gameActivity.createPileLayout(originPileView);
    }

    /**
     * onComplete must not be null, because it is run without a check when the slide ends.
     */
    public void animateCards(View originContainerView, final CardContainer targetContainer,
                             final CardContainer srcContainer, final Runnable onComplete, final int duration) {
        initTransferContainer(originContainerView, srcContainer);

        // The slide target needs the transfer pile to be laid out, so the method registers a
        // one-shot layout listener, forces a layout pass, and calls itself again once the pass is
        // done. The listener removes itself before the retry so each layout pass triggers at most
        // one retry.
        if (!srcContainer.getView().isLayoutDone() && srcContainer.getView().getViewTreeObserver() != null) {
            srcContainer.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            srcContainer.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            srcContainer.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        animateCards(originContainerView, targetContainer, srcContainer, onComplete, duration);
                    }
                });

            getOverlay().requestLayout();
            getOverlay().invalidate();
            return;
        }

        // The target is computed in overlay coordinates: the target pile's window position minus
        // the overlay's window position, shifted by the pile's left padding and the top of its
        // next card slot. For example, a pile at window (300,500), an overlay at (0,80), padding
        // 10 and next-child top 120 give (310,540).
        final CardPileLayout pileLayout = targetContainer.getView();

        int[] targetViewPos = new int[2];
        pileLayout.getLocationInWindow(targetViewPos);

        int[] destinationPos = new int[2];
        getOverlay().getLocationInWindow(destinationPos);

        int targetX = targetViewPos[0] - destinationPos[0] + pileLayout.getPaddingLeft();
        int targetY = targetViewPos[1] - destinationPos[1] + pileLayout.getNextChildTop();

        getHelper().translateView(srcContainer.getView(), targetX, targetY, duration, new Runnable() {
            @Override
            public void run() {
                // The caller's callback runs while the transfer view is still in the overlay. Only
                // after it returns is the view removed and the container's view reference cleared,
                // so the next animateCards builds a fresh layout.
                onComplete.run();
                getOverlay().removeView(srcContainer.getView());
                srcContainer.setView(null);
            }
        });
    }

    /**
     * Slides the action's transfer cards from its origin pile to its target pile, using the
     * action's own duration.
     */
    public void animateAction(PlayerAction action, Runnable onComplete) {
        animateCards(
            action.getOriginContainer(),
            action.getTargetContainer(),
            action.getTransferContainer(),
            onComplete,
            action.getDuration());
    }

    /**
     * Same as animateAction with origin and target swapped, so the transfer cards slide back to
     * where the action took them from.
     */
    public void animateActionReverse(PlayerAction action, Runnable onComplete) {
        animateCards(
            action.getTargetContainer(),
            action.getOriginContainer(),
            action.getTransferContainer(),
            onComplete,
            action.getDuration());
    }

    /**
     * Places up to three animated arrows around the view, using the view's location against the
     * overlay. The top arrow spans the view's width and sits one arrow size above it. The left and
     * right arrows span its height and sit just outside its left and right edges. Every arrow is
     * registered under indicatorType so it can be cleared later.
     */
    public void showIndicators(Enum indicatorType, View view, boolean showFromTop, boolean showFromLeft, boolean showFromRight) {
        int[] targetLocation = AnimationUtils.getViewLocation(view, getOverlay());
        final int arrowSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.arrow_size);
        if (showFromTop) {
            ImageView topIndicator = createIndicator(view.getContext(), R.drawable.arrow_top, indicatorType);
            FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topIndicator.getLayoutParams();
            topParams.width = view.getWidth();
            topParams.topMargin = targetLocation[1] - arrowSize;
            topParams.leftMargin = targetLocation[0];
            addViewToContainer(topIndicator);
        }
        if (showFromLeft) {
            ImageView leftIndicator = createIndicator(view.getContext(), R.drawable.arrow_left, indicatorType);
            FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftIndicator.getLayoutParams();
            leftParams.height = view.getHeight();
            leftParams.topMargin = targetLocation[1];
            leftParams.leftMargin = targetLocation[0] - arrowSize;
            addViewToContainer(leftIndicator);
        }
        if (showFromRight) {
            ImageView rightIndicator = createIndicator(view.getContext(), R.drawable.arrow_right, indicatorType);
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightIndicator.getLayoutParams();
            rightParams.height = view.getHeight();
            rightParams.topMargin = targetLocation[1];
            rightParams.leftMargin = targetLocation[0] + view.getWidth();
            addViewToContainer(rightIndicator);
        }
    }

    /**
     * Two enum values match when they have the same class and ordinal, which means they are the
     * same constant.
     */
    public boolean hasIndicatorsOfType(Enum indicatorType) {
        for (Enum type : visibleIndicators.keySet()) {
            if (type.getClass() == indicatorType.getClass() && indicatorType.ordinal() == type.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every indicator whose key is an instance of the given class; for example,
     * IndicatorTemp.class clears all three temporary kinds at once. The iterator's remove is used
     * so the map can be changed while it is being walked.
     */
    public void clearIndicators(Class type) {
        Iterator<Enum> it = visibleIndicators.keySet().iterator();
        while (it.hasNext()) {
            Enum k = it.next();
            if (type.isInstance(k)) {
                for (View view : visibleIndicators.get(k)) {
                    getOverlay().removeView(view);
                }
                it.remove();
            }
        }
    }

    /**
     * Removes only the arrows registered under this exact enum constant and drops its map entry.
     */
    public void clearIndicatorsOfType(Enum indicatorType) {
        Iterator<Enum> it = visibleIndicators.keySet().iterator();
        while (it.hasNext()) {
            Enum type = it.next();
            if (type.getClass() == indicatorType.getClass() && indicatorType.ordinal() == type.ordinal()) {
                for (View view : visibleIndicators.get(type)) {
                    getOverlay().removeView(view);
                }
                it.remove();
            }
        }
    }

    public boolean hasIndicators(String key) {
        return visibleIndicators.containsKey(key);
    }

    /**
     * Builds one arrow-sized ImageView with top-left gravity, so the margins set by the caller act
     * as absolute overlay offsets. It tags the view with its key and records it in
     * visibleIndicators before the caller attaches it.
     */
    protected ImageView createIndicator(Context context, int resId, Enum key) {
        final ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            context.getResources().getDimensionPixelSize(R.dimen.arrow_size),
            context.getResources().getDimensionPixelSize(R.dimen.arrow_size)
        );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        imageView.setLayoutParams(params);
        imageView.setTag(key);

        // The drawable is started in a posted runnable so it begins once the view has been
        // attached; the resource is cast to AnimationDrawable, so the arrow drawables must be
        // animation lists.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() != null) {
                    ((AnimationDrawable) imageView.getDrawable()).start();
                }
            }
        });

        // Several arrows can share one key, since showIndicators may create up to three per call
        // and may be called again for the same type.
        if (!visibleIndicators.containsKey(key)) {
            visibleIndicators.put(key, new ArrayList<View>());
        }

        List<View> indicatorList = visibleIndicators.get(key);
        indicatorList.add(imageView);

        return imageView;
    }

    /**
     * References to the hint that is currently shown, kept so resetHintIfActive can undo it
     * without the caller's arguments; clearHintRefs nulls all four after a reset.
     */
    TransferContainer mSourceTransfer;
    TransferContainer mTargetTransfer;
    CardContainer mTargetContainer;
    CardContainer mSrcContainer;

    /**
     * Temporarily removes the hinted cards from the source pile and shows them in a glowing
     * overlay pile at the first card's position, with a glowing target pile next to it. Both
     * pulse, and the cards return when the source pulse ends or on the next touch, whichever comes
     * first. hintCards must hold at least one card.
     */
    public void showCardsHint(final CardContainer sourceContainer, final CardContainer targetContainer,
                              final CardSet hintCards) {
        final CardPileLayout tempSourcePileLayout = gameActivity.createPileLayout(hintCards.getFirst().getCardView());
        final TransferContainer transferContainer = new TransferContainer(sourceContainer.takeCards(hintCards));
        tempSourcePileLayout.setCardContainer(transferContainer);
        tempSourcePileLayout.setGlow(true);
        addViewToContainer(tempSourcePileLayout);

        TransferContainer tempTargetContainer;
        final CardPileLayout tempTargetPileLayout;

        // A non-empty target lends its top card to a temporary pile drawn where that card is. An
        // empty target is shown as an empty pile with the king background at the target's own
        // position.
        if (targetContainer.getAllCards().size() > 0) {
            tempTargetPileLayout = gameActivity.createPileLayout(targetContainer.peekTopCard().getCardView());
            tempTargetContainer = new TransferContainer(CardSet.withCard(targetContainer.takeTopCard()));
        } else {
            tempTargetPileLayout = gameActivity.createPileLayout(targetContainer.getView());
            final CardImageManager imgManager = gameActivity.getCardImageManager();
            BackgroundCardView bgView = new BackgroundCardView(tempSourcePileLayout.getContext(), PileBackground.KING.getResId(imgManager));
            bgView.setCardSizeRatio(imgManager.getSizeRatio());
            tempTargetPileLayout.setBackgroundView(bgView);
            tempTargetContainer = new TransferContainer(new CardSet());
        }

        tempTargetPileLayout.setCardContainer(tempTargetContainer);
        tempTargetPileLayout.setGlow(true);
        addViewToContainer(tempTargetPileLayout);

        // Stored so a later resetHintIfActive can restore exactly these containers.
        mSrcContainer = sourceContainer;
        mTargetContainer = targetContainer;
        mSourceTransfer = transferContainer;
        mTargetTransfer = tempTargetContainer;
        final TransferContainer tempTargetContainerFinal = tempTargetContainer;

        if (tempSourcePileLayout.getViewTreeObserver() != null) {
            tempSourcePileLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tempSourcePileLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            tempSourcePileLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Only the source pulse has an end listener, so its end alone ends the
                        // hint; the target pulse has the same timing and no listener.
                        highlightView(tempSourcePileLayout, new AnimationHelperCompat.AnimationCompleteListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The reset is posted to the current thread's looper so it runs
                                // after the animation callback has returned, not inside it while
                                // resetHint clears animations and removes views.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetHint(sourceContainer, targetContainer, transferContainer, tempTargetContainerFinal);
                                    }
                                });

                                gameActivity.setTouchInterceptListener(null);
                            }
                        });
                    }
                });
        }

        if (tempTargetPileLayout.getViewTreeObserver() != null) {
            tempTargetPileLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tempTargetPileLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            tempTargetPileLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        highlightView(tempTargetPileLayout, null);
                    }
                });
        }

        getOverlay().requestLayout();
        getOverlay().invalidate();

        // Any touch ends the hint at once and then removes this listener. Returning false lets the
        // touch continue to the game.
        gameActivity.setTouchInterceptListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetHint(sourceContainer, targetContainer, transferContainer, tempTargetContainerFinal);
                gameActivity.setTouchInterceptListener(null);
                return false;
            }
        });
    }

    /**
     * True when any direct child of the overlay is a CardPileLayout. Hint piles and transfer piles
     * both count, and a missing overlay counts as no hint.
     */
    public boolean hintActive() {
        if (getOverlay() == null) return false;

        boolean res = false;

        for (int i = 0; i < getOverlay().getChildCount(); i++) {
            View v = getOverlay().getChildAt(i);
            if (v instanceof CardPileLayout) {
                res = true;
            }
        }

        return res;
    }

    private void clearHintRefs() {
        mSrcContainer = null;
        mTargetContainer = null;
        mSourceTransfer = null;
        mTargetTransfer = null;
    }

    /**
     * When no pile is left in the overlay, only the stored references are dropped. Otherwise the
     * stored hint is reset, but only if showCardsHint recorded all four containers.
     */
    public void resetHintIfActive() {
        if (!hintActive()) {
            clearHintRefs();
            return;
        }

        if (mSrcContainer != null && mTargetContainer != null && mSourceTransfer != null && mTargetTransfer != null) {
            resetHint(mSrcContainer, mTargetContainer, mSourceTransfer, mTargetTransfer);
        }
    }

    /**
     * Returns early when no pile is in the overlay, so the second of the two triggers (touch and
     * pulse end) does nothing once the first has removed the temporary piles.
     */
    private void resetHint(final CardContainer sourceContainer, final CardContainer targetContainer,
                           final TransferContainer transferContainer, TransferContainer tempTargetContainer) {
        if (!hintActive()) {
            return;
        }

        // The listener is detached before clearAnimation so that stopping the pulse cannot run the
        // end callback and schedule another reset.
        if (transferContainer.getView().getAnimation() != null) {
            transferContainer.getView().getAnimation().setAnimationListener(null);
            transferContainer.getView().clearAnimation();
        }

        if (tempTargetContainer.getView().getAnimation() != null) {
            tempTargetContainer.getView().getAnimation().setAnimationListener(null);
            tempTargetContainer.getView().clearAnimation();
        }

        // The lent cards go back to their original piles before the temporary views are removed. A
        // target that was empty lent nothing, so it gets nothing back.
        CardSet cardSet = transferContainer.getAllCards();
        sourceContainer.addCards(cardSet, true);

        if (tempTargetContainer.getAllCards().size() > 0) {
            targetContainer.addCards(tempTargetContainer.getAllCards(), true);
        }

        getOverlay().removeView(transferContainer.getView());
        getOverlay().removeView(tempTargetContainer.getView());

        // Both real piles are laid out again so the returned cards are drawn in their slots.
        sourceContainer.getView().forceLayoutRefresh();
        targetContainer.getView().forceLayoutRefresh();

        clearHintRefs();
    }

    /**
     * Pulses the pile about its centre between 100% and 106% scale. Each run takes 500 ms, and
     * seven reversing repeats make eight runs (about 4 s), which leaves the view at its original
     * size when it ends.
     */
    private void highlightView(CardPileLayout view,
                               AnimationHelperCompat.AnimationCompleteListener animationCompleteListener) {
        ScaleAnimation nonGui = new ScaleAnimation(
            1.0f, 1.06f, 1.0f, 1.06f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        nonGui.setDuration(500L);
        nonGui.setRepeatMode(Animation.REVERSE);
        nonGui.setRepeatCount(7);
        if (animationCompleteListener != null) {
            nonGui.setAnimationListener(animationCompleteListener);
        }
        view.startAnimation(nonGui);
    }

    /**
     * Shakes the view sideways. The 4.5-cycle interpolator swings the offset between about -3% and
     * +3% of the view's width, so each cycle lasts 100 ms over the 450 ms, and the view ends back
     * at its start.
     */
    public void shakeHorizontally(final View v, AnimationHelperCompat.AnimationCompleteListener animationCompleteListener) {
        AnimationUtils.clearAnimation(v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        TranslateAnimation translate = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.00f,
            Animation.RELATIVE_TO_SELF, 0.03f,
            Animation.RELATIVE_TO_SELF, 0.00f,
            Animation.RELATIVE_TO_SELF, 0.00f
        );
        translate.setDuration(450L);
        translate.setInterpolator(new CycleInterpolator(4.5f));

        if (animationCompleteListener != null) {
            translate.setAnimationListener(animationCompleteListener);
        }
        v.startAnimation(translate);
    }

    /**
     * Temporary indicator kinds: arrows of this class are cleared together, and a wiggle with one
     * of them runs once.
     */
    public enum IndicatorTemp {
        MAGNET_STEP_1,
        MAGNET_STEP_2,
        DEFAULT
    }

    /**
     * Persistent indicator kind: a wiggle with it repeats for as long as the view keeps this tag.
     */
    public enum IndicatorPersistent {
        DEFAULT
    }

    /**
     * The indicator type is stored as the view's tag, which is how hasPersistentAnimation later
     * tells whether a persistent wiggle should keep going. A null view is ignored.
     */
    public void wiggleView(final View view, Enum indicatorType) {
        if (view != null) {
            view.setTag(indicatorType);

            if (indicatorType instanceof IndicatorTemp) {
                wiggle(view, 8, getRotationDegrees(view.getContext()), DURATION_MAGIC_HINT, null);
            } else if (indicatorType instanceof IndicatorPersistent) {
                wiggle(
                    view,
                    8,
                    getRotationDegrees(view.getContext()),
                    DURATION_MAGIC_HINT,
                    new AnimationHelperCompat.AnimationCompleteListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // check if the indicator is still set after the
                            // first wiggle cycle
                            if (hasPersistentAnimation(view)) {
                                // The tag is checked both when the wiggle ends and again after the
                                // 10 s pause, so clearPersistentAnimation at any point stops the
                                // loop at the next check.
                                view.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // check if the indicator is still
                                            // set when we start wiggling again
                                            // after the delay
                                            if (hasPersistentAnimation(view)) {
                                                wiggleView(view, IndicatorPersistent.DEFAULT);
                                            }
                                        }
                                    },
                                    DELAY_MAGIC_HINT);
                            }
                        }
                    });
            }
        }
    }

    public boolean hasPersistentAnimation(View view) {
        return view.getTag() != null && view.getTag() instanceof IndicatorPersistent;
    }

    /**
     * Stops any running animation and clears the tag, which ends the persistent wiggle loop.
     */
    public void clearPersistentAnimation(View view) {
        AnimationUtils.clearAnimation(view);
        view.setTag(null);
    }

    private float getRotationDegrees(Context c) {
        return Utils.isTablet(c) ? ROTATION_MAGIC_TABLET : ROTATION_MAGIC_HANDSET;
    }

    /**
     * Moves the view from its parent into the overlay at the same on-screen spot, so it is drawn
     * in the overlay while it rotates. When the rotation ends, the view goes back to its original
     * parent at its old index with its old layout params. The view must have a ViewGroup parent.
     */
    public void animateViewOutside(final View v) {
        final ViewGroup container = (ViewGroup) v.getParent();
        final int index = container.indexOfChild(v);
        final ViewGroup.LayoutParams oldParams = v.getLayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Wrap-content params with top-left gravity and margins at the view's location keep its
        // size and position after the move.
        int[] viewLocation = AnimationUtils.getViewLocation(v, getOverlay());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.topMargin = viewLocation[1];
        params.leftMargin = viewLocation[0];

        // A view can have only one parent, so it must leave its container before it is added to
        // the overlay.
        container.removeView(v);
        getOverlay().addView(v, params);

        Animation translate = AnimationUtils.rotateAnimation(
            8,
            getRotationDegrees(v.getContext()),
            DURATION_MAGIC_HINT,
            new AnimationHelperCompat.AnimationCompleteListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationUtils.clearAnimation(v);
                    getOverlay().removeView(v);
                    // The saved index puts the view back in its old place among its siblings, so
                    // drawing order and layout do not change.
                    container.addView(v, index, oldParams);
                }
            });

        v.startAnimation(translate);
    }

    public void showBubbleMessage(final View view, FtueBubbleHelper manager, final int viewId) {
        showBubbleMessage(view, manager, viewId, null);
    }

    /**
     * Shows the bubble for viewId pointing at the view, and does nothing if the helper has no
     * entity for that id. Any bubble already shown is removed first, because bubbles are looked up
     * by one fixed id. A touch intercept listener then decides on each touch whether to hide the
     * bubble and run onMessageDone.
     */
    public void showBubbleMessage(final View view,
                                  final FtueBubbleHelper manager,
                                  final int viewId,
                                  final Runnable onMessageDone) {
        final FtueEntity ftueEntity = manager.getEntity(viewId);
        if (ftueEntity == null) return;

        hideBubbleMessage();

        boolean landscape = Utils.isLandscape(view.getContext());

        ftueEntity.setLandscape(landscape);
        ftueEntity.setTabletPortrait(Utils.isTablet(view.getContext()) && !landscape);

        String message = manager.getMessage(ftueEntity);
        setEntityParams(ftueEntity, view);

        View bubble = BubbleMessageView.getBubble(getOverlay(), ftueEntity, message);
        addViewToContainer(bubble);

        // This replaces any earlier intercept listener, such as a hint's, because the manager
        // holds only one.
        gameActivity.setTouchInterceptListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A bubble with a running duration ignores touches until that duration has passed;
                // after that, any touch hides it.
                boolean hide = !hasTimedBubbleMessage();

                // special case for the Any card: on release the entity decides
                // whether the message may be hidden
                if (viewId == R.id.anyCardViewReservedId) {
                    // For the Any card, a release lets the entity decide, and a move always keeps
                    // the bubble. Other actions, such as a press, keep the default decision.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hide = ftueEntity.consumeTouch();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        //cancel any hiding logic when there is user activity
                        hide = false;
                    }
                }

                if (hide) {
                    hideBubbleMessage();
                    if (onMessageDone != null) {
                        onMessageDone.run();
                    }
                }

                // Returning false lets every touch reach the board as well.
                return false;
            }
        });
    }

    /**
     * True only while a bubble is shown whose entity has a positive duration that has not yet
     * passed. With a 3000 ms duration, a touch 2000 ms after start gives true and 3500 ms after
     * gives false; a zero duration always gives false.
     */
    private boolean hasTimedBubbleMessage() {
        boolean res = false;

        if (hasBubbleMessage()) {
            BubbleMessageView bubbleMessageView = getVisibleBubbleMessage();
            FtueEntity ftueEntity = bubbleMessageView.getEntity();

            if (ftueEntity.getDuration() > 0) {
                long endTime = System.currentTimeMillis();
                long startTime = ftueEntity.getStartTime();

                if (endTime - startTime <= ftueEntity.getDuration()) {
                    res = true;
                }
            }
        }

        return res;
    }

    /**
     * Points the bubble at the middle of the target's edge that faces it, using the target's
     * location against the overlay and its measured size. For a view at (100,200) sized 80x120,
     * RIGHT gives (180,260) and BELOW gives (140,320). A direction with no case keeps the top-left
     * corner.
     */
    private void setEntityParams(FtueEntity ftueEntity, View targetView) {
        int[] targetSrcPos = AnimationUtils.getViewLocation(targetView, getOverlay());

        switch (ftueEntity.getDirection()) {
            case LEFT:
                targetSrcPos[1] += targetView.getMeasuredHeight() / 2;
                break;

            case RIGHT:
                targetSrcPos[0] += targetView.getMeasuredWidth();
                targetSrcPos[1] += targetView.getMeasuredHeight() / 2;
                break;

            case ABOVE:
                targetSrcPos[0] += targetView.getMeasuredWidth() / 2;
                break;

            case BELOW:
                targetSrcPos[0] += targetView.getMeasuredWidth() / 2;
                targetSrcPos[1] += targetView.getMeasuredHeight();
                break;
        }

        ftueEntity.setTargetX(targetSrcPos[0]);
        ftueEntity.setTargetY(targetSrcPos[1]);
    }

    /**
     * Removing the bubble also clears the touch intercept listener, even one that was not set by
     * the bubble, and calls resetHighlightEffect.
     */
    public void hideBubbleMessage() {
        if (hasBubbleMessage()) {
            getOverlay().removeView(getOverlay().findViewById(R.id.rlBubbleContainer));
            resetHighlightEffect();
            gameActivity.setTouchInterceptListener(null);
        }
    }

    public boolean hasBubbleMessage() {
        return getVisibleBubbleMessage() != null;
    }

    public BubbleMessageView getVisibleBubbleMessage() {
        return (BubbleMessageView) getOverlay().findViewById(R.id.rlBubbleContainer);
    }

    /**
     * False when no helper is given or no bubble is shown; otherwise the helper decides from the
     * visible bubble's entity.
     */
    public boolean hasBubbleMessageOnMenu(FtueBubbleHelper manager) {
        return manager != null && hasBubbleMessage() && manager.isAttachedToMenu(getVisibleBubbleMessage().getEntity());
    }

    /**
     * Any view added through here goes under a visible bubble, so the bubble stays on top of
     * arrows and card piles.
     */
    public void addViewToContainer(View view) {
        getOverlay().addView(view);
        if (hasBubbleMessage()) {
            getOverlay().bringChildToFront(getVisibleBubbleMessage());
        }
    }

    /**
     * Identity check against the overlay's direct children only.
     */
    private boolean isAddedToContainer(View srcContainerView) {
        boolean res = false;

        for (int i = 0; i < getOverlay().getChildCount(); i++) {
            View v = getOverlay().getChildAt(i);
            if (v == srcContainerView) {
                res = true;
            }
        }

        return res;
    }

    /**
     * How much shorter than the 400 ms maximum the foundation card animation is. It is shared by
     * all instances and starts at 0, which gives 400 ms until setFoundationCardDuration is called.
     */
    private static int animationDurationDelta; //ms
    /**
     * With dynamic speed disabled, the delta is the full 200 ms, giving a fixed 200 ms delay.
     * Otherwise the delta grows with the number of completed levels.
     */
    public static void setFoundationCardDuration(Context c, int levelsCompleted) {
        if (!Config.enabled(FeatureDef.FT_ANIM_CARD_SPEED_DYNAMIC, c)) {
            animationDurationDelta = ANIMATION_DURATION_CARDS_FOUNDATION_MIN;
            return;
        }

        animationDurationDelta = getCardAnimationDelayDelta(levelsCompleted);
    }

    private static int getCardAnimationDelayDelta(int levelsCompleted) {
        // Levels are clamped to 0..12 and scaled to 0..1, so 6 levels give 0.5 and a delta of 100
        // ms, while 1 level gives 16.67, truncated to 16 ms.
        float delayModifierRate = Math.max(0, Math.min(levelsCompleted, 12)) / 12f;
        int delta = (int)(ANIMATION_DURATION_CARDS_FOUNDATION_MIN * delayModifierRate);
        return delta;
    }

    /**
     * Maximum minus delta, bounded to 200..400 ms: a delta of 0 gives 400, a delta of 100 gives
     * 300, and 12 or more levels give 200.
     */
    public static int getCardAnimationDelay() {
        return Math.min(
            ANIMATION_DURATION_CARDS_FOUNDATION_MAX,
            Math.max(ANIMATION_DURATION_CARDS_FOUNDATION_MAX - animationDurationDelta, ANIMATION_DURATION_CARDS_FOUNDATION_MIN));
    }

    /**
     * Runs levels -5 to 64 through setFoundationCardDuration and logs the delta and delay for
     * each. It leaves animationDurationDelta set to the value for level 64.
     */
    public static void test(Context c) {
        for (int i = -5; i < 65; i++) {
            setFoundationCardDuration(c, i);
            Logger.d("level " + i + " delta " + animationDurationDelta + " delay " + getCardAnimationDelay());
        }
    }
}
