/*
 * Drives the open and close sequences of a slide-in menu drawer and the button that summons it.
 * moveAndRotate records where the button sits, spins it and slides it away, then shows the drawer
 * and calls openMenu, which slides the drawer in and reveals the bottom icon and label pairs one
 * after another. closeMenu slides the drawer out, spins the button back, hides the pairs and
 * slides the button home. Each sequence disables the button container and drawer at its start and
 * re-enables them only in its last callback. That callback also hands the menu state to
 * GameConfigHelper and runs onOpened or onClosed.
 */
package com.solvavex.solitaire.ui.anim;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.ui.views.BaseIconView;

public class MainMenuAnimationHelper {

    static final int ROTATE_ANIMATION_DURATION_MS = 240;
    static final int ICON_FILL_ANIMATION_DURATION_MS = 50;
    /**
     * Tied to the rotation duration so that, when closeMenu animates, the button's slide back and
     * its spin finish together.
     */
    static final int MENU_BUTTON_TRANSLATION_DURATION_MS = ROTATE_ANIMATION_DURATION_MS;
    static final int MENU_DRAWER_TRANSLATION_DURATION_MS = 400;

    /**
     * Button position in screenContainer's coordinates, captured by moveAndRotate just before the
     * button slides away; closeMenu uses its x to bring the button back.
     */
    private int[] locationCoordinates = new int[2];
    /**
     * Set only by a non-animated closeMenu; until then both entries are 0.
     */
    private int[] defaultSettingsBtnCoordinates = new int[2];
    /**
     * Target picked inside closeMenu's callback: either locationCoordinates or
     * defaultSettingsBtnCoordinates.
     */
    private int[] defaultCoord = new int[2];
    private Runnable onOpened;
    private Runnable onClosed;
    /**
     * True selects a +360 degree turn in rotate, false a -360 degree turn.
     */
    public final boolean ROTATE_FORWARDS = true;
    public final boolean ROTATE_BACKWARDS = false;
    public Context context;
    /**
     * Counts tablet game-fragment closes. Only while it is 1 does closeMenu use
     * locationCoordinates as the default target; after that it is 2 and stays there.
     */
    int firstRun = 1;
    /**
     * Cached copy of the magnet setting, loaded from GameConfigHelper in the constructor and
     * written back through setMagnetActive.
     */
    private boolean magnetActive = false;
    public ViewAnimator animationHelper;

    public boolean isMagnetActive() {
        return magnetActive;
    }

    public void setMagnetActive(boolean magnetActive) {
        this.magnetActive = magnetActive;
        GameConfigHelper.setMagnetActive(context, magnetActive);
    }

    /**
     * The ViewAnimator gets no overlay; this class only calls translateLeftMargin on its helper.
     */
    public MainMenuAnimationHelper(Context context){
        this.context = context;
        animationHelper = new ViewAnimator(null);
        magnetActive = GameConfigHelper.isMagnetActive(context);
    }

    /**
     * Each register method holds one callback; a later call replaces the earlier one, and passing
     * null means nothing runs.
     */
    public void registerOnOpen(Runnable onOpened) {
        this.onOpened = onOpened;
    }

    public void registerOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    /**
     * Expects bottomMenuIconsViews to have at least as many entries as bottomMenuTextViews,
     * because the hide loop indexes both by the text array's length. With animate false, the
     * drawer is hidden at once, its slide takes 0 ms, and the button's current location becomes
     * the default return point. The button's own slide back still takes
     * MENU_BUTTON_TRANSLATION_DURATION_MS.
     */
    public void closeMenu(final boolean animate, final View viewToRotateContainer,
                          final View viewToRotate, final View menuContainer,
                          final BaseIconView[] bottomMenuIconsViews, final TextView[] bottomMenuTextViews,
                          final View screenContainer, final boolean isOnTablet, final boolean isGameFragment){
        viewToRotateContainer.setEnabled(false);
        menuContainer.setEnabled(false);
        if (!animate) {
            menuContainer.setVisibility(View.INVISIBLE);

            defaultSettingsBtnCoordinates = AnimationUtils.getViewLocation(viewToRotateContainer, screenContainer);
        }
        // On a phone the drawer slides to the right edge; on a tablet it goes left by twice its
        // width, so a 300 px drawer ends at -600.
        int translateToX = screenContainer.getWidth();
        if (isOnTablet) {
            translateToX = -(menuContainer.getWidth() * 2);
        }

        animationHelper.getHelper().translateLeftMargin(menuContainer, translateToX,
                        animate ? MENU_DRAWER_TRANSLATION_DURATION_MS : 0,
                        new Runnable() {
                            @Override
                            public void run() {

                                // The spin direction is the reverse of the one moveAndRotate uses
                                // for the same device type, so the button turns back.
                                boolean direction;
                                if (isOnTablet){
                                    direction = ROTATE_FORWARDS;
                                } else {
                                    direction = ROTATE_BACKWARDS;
                                }
                                menuContainer.setVisibility(View.INVISIBLE);
                                rotate(animate, direction, viewToRotate, false);

                                for (int i = 0; i < bottomMenuTextViews.length; i++) {
                                    bottomMenuIconsViews[i].setVisibility(View.INVISIBLE);
                                    bottomMenuTextViews[i].setVisibility(View.INVISIBLE);
                                }

                                // On a tablet in a game fragment, the first close returns the
                                // button to where moveAndRotate found it. Later closes use
                                // defaultSettingsBtnCoordinates, which hold 0 unless a
                                // non-animated close has stored a location.
                                if (isGameFragment && firstRun <= 1 && isOnTablet) {
                                    defaultCoord = locationCoordinates;
                                    firstRun++;
                                } else {
                                    defaultCoord = defaultSettingsBtnCoordinates;

                                }
                                viewToRotateContainer.setVisibility(View.VISIBLE);
                                // An animated close on a phone returns to the x recorded by
                                // moveAndRotate; every other case uses the default chosen above.
                                animationHelper.getHelper().translateLeftMargin(viewToRotateContainer,
                                        animate && !isOnTablet ? locationCoordinates[0] : defaultCoord[0],
                                        MENU_BUTTON_TRANSLATION_DURATION_MS,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // State 2 marks the menu closed. onClosed runs
                                                // before the views are re-enabled, so they stay
                                                // disabled for the whole close sequence.
                                                GameConfigHelper.setMenuState(context, 2);
                                                menuContainer.setVisibility(View.INVISIBLE);
                                                if (onClosed != null) {
                                                    onClosed.run();
                                                }
                                                viewToRotateContainer.setEnabled(true);
                                                menuContainer.setEnabled(true);
                                            }
                                        }, new DecelerateInterpolator(1.f));
                            }
                        }, new DecelerateInterpolator(1.f));

    }

    /**
     * Slides the drawer's left margin to bottom_menu_margin_left over 400 ms, then schedules each
     * icon and label pair 50 ms after the previous one, so four pairs appear at 0, 50, 100 and 150
     * ms. The step for the last icon index sets state 1, runs onOpened and re-enables the views
     * that moveAndRotate disabled.
     */
    public void openMenu(final View viewToRotateContainer, final View menuContainer,
                         final BaseIconView[] bottomMenuIconsViews, final TextView[] bottomMenuTextViews){
        animationHelper.getHelper().translateLeftMargin(menuContainer, context.getResources().getDimensionPixelSize(R.dimen.bottom_menu_margin_left), MENU_DRAWER_TRANSLATION_DURATION_MS, new Runnable() {
            @Override
            public void run() {
                Handler mHandler = new Handler();
                for (int i = 0; i < bottomMenuTextViews.length; i++) {
                    final int index = i;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            bottomMenuIconsViews[index].setVisibility(View.VISIBLE);
                            bottomMenuTextViews[index].setVisibility(View.VISIBLE);
                            bottomMenuIconsViews[index].resetAnimation();
                            if (index == bottomMenuIconsViews.length - 1) {
                                GameConfigHelper.setMenuState(context, 1);
                                if (onOpened != null) {
                                    onOpened.run();
                                }
                                viewToRotateContainer.setEnabled(true);
                                menuContainer.setEnabled(true);
                            }
                        }
                    }, ICON_FILL_ANIMATION_DURATION_MS * i);
                }
            }
        }, new DecelerateInterpolator(1.8f));
    }

    /**
     * The animate flag only affects the spin; the button's slide always takes
     * ROTATE_ANIMATION_DURATION_MS. The spin starts alongside the slide because rotate is called
     * right after the slide is scheduled.
     */
    public void moveAndRotate(boolean animate, final View viewToRotateContainer, final View viewToRotate,
                              final View menuContainer, final BaseIconView[] bottomMenuIconsViews, final TextView[] bottomMenuTextViews,
                              final View screenContainer, final boolean isOnTablet){
        viewToRotateContainer.setEnabled(false);
        menuContainer.setEnabled(false);
        boolean direction;
        // Recorded before any movement so that closeMenu can later return the button here.
        locationCoordinates = AnimationUtils.getViewLocation(viewToRotateContainer, screenContainer);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        direction = ROTATE_FORWARDS;
        // On a phone the button slides right to its own x times two plus its width, capped at the
        // screen width: x 900 and width 120 on a 1080 px screen give min(1920, 1080) = 1080, off
        // the right edge.
        int translateToX = Math.min(locationCoordinates[0] * 2 + viewToRotateContainer.getWidth(), screenWidth);
        if (isOnTablet) {
            direction = ROTATE_BACKWARDS;
            // On a tablet the target is the more negative of three button widths left and a
            // quarter screen left: width 120 on a 2000 px screen gives min(-360, -500) = -500.
            translateToX = Math.min(viewToRotateContainer.getWidth() * -3, -(screenWidth / 4));
        }

        animationHelper.getHelper().translateLeftMargin(viewToRotateContainer, translateToX,
                ROTATE_ANIMATION_DURATION_MS, new Runnable() {
                    @Override
                    public void run() {
                        // The button is hidden and the drawer made visible only once the slide
                        // ends; then openMenu takes over.
                        viewToRotateContainer.setVisibility(View.INVISIBLE);
                        menuContainer.setVisibility(View.VISIBLE);
                        openMenu(viewToRotateContainer, menuContainer, bottomMenuIconsViews, bottomMenuTextViews);
                    }
                });
        rotate(animate, direction, viewToRotate, false);

    }

    /**
     * Spins the view one full turn around its centre. With infiniteRotation the turn takes 500 ms
     * and repeats without end, whatever animate says; otherwise it takes 240 ms, or 0 ms when
     * animate is false.
     */
    public void rotate(boolean animate, boolean direction, View viewToRotate, boolean infiniteRotation){
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new LinearInterpolator());

        final RotateAnimation animRotate =
                new RotateAnimation(0.f, direction ? 360.f : -360.f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

        animRotate.setDuration(animate ? ROTATE_ANIMATION_DURATION_MS : 0);

        if (infiniteRotation) {
            animRotate.setDuration(500);
            animRotate.setRepeatCount(Animation.INFINITE);
        } else {
            animRotate.setDuration(animate ? ROTATE_ANIMATION_DURATION_MS : 0);
        }
        // Fill-after keeps the final rotation applied. A full turn ends at the starting angle, so
        // the view looks unrotated afterwards.
        animRotate.setFillAfter(true);
        animRotate.setInterpolator(new DecelerateInterpolator(1.8f));

        animSet.addAnimation(animRotate);

        viewToRotate.startAnimation(animSet);
    }

}
