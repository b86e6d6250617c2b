/*
 * Plays a full-screen loading animation inside an overlay, started either from an icon position
 * passed in the fragment arguments or in a default centered form. When a top and left margin are
 * given, two circular layers are placed over the icon and scaled to cover the overlay. The icon
 * then slides toward the horizontal center, after which animated loading dots appear. A delayed
 * callback sets a flag saying the animation may be finished. finishLoadingAnimation stops the dot
 * loop and hides the overlay.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.anim.ViewAnimator;

import net.zenvevik.android.utils.Logger;

/**
 * Relies on the fragment arguments holding "topMargin", "leftMargin" and "iconSize"; a missing key
 * reads as -1.
 */
public class WorldTourAnimationFragment extends BaseFragment {
    /**
     * Durations in milliseconds: icon slide, dot-step interval, and the two layer scale
     * animations; the second layer scales more slowly than the first.
     */
    private static final int ICON_WORLD_TOUR_TRANSLATION_ANIM_DELAY_MS = 400;
    private static final int TXT_LOADING_DOTS_ANIM_DELAY_MS = 200;
    private static final int FIRST_LAYER_ANIMATION_SCALE_SPEED_MS = 600;
    private static final int SECOND_LAYER_ANIMATION_SCALE_SPEED_MS = 1000;
    private View worldTourLoadingAnimContainer;
    private FrameLayout animationOverlay;
    private ImageView iconWorldTour;
    private TextView txtLoading, txtdotsLoading;
    /**
     * Target left margin for the icon, computed in startLoadingAnimation once the overlay and icon
     * have been measured.
     */
    private int whereToTranslateX;
    /**
     * Starts false and turns true only through the delayed callbacks; startLoadingAnimation resets
     * it to false.
     */
    private boolean canFinishAnimation = false;
    /**
     * Counts ticks of textAnimation; only its value modulo 4 matters.
     */
    private int loadingStates;
    private FrameLayout scaleFrameFirstLayer, scaleFrameSecondLayer;
    private ViewAnimator animationHelper;

    @Override
    public FrameLayout getAnimationOverlay() {
        return animationOverlay;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_world_tour_animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The overlay hosts every view this fragment animates, and it is the view handed to
        // ViewAnimator.
        animationOverlay = (FrameLayout) rootView.findViewById(R.id.worldTourAnimationOverlay);
        animationHelper = new ViewAnimator(animationOverlay);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        topMargin = getArguments().getInt("topMargin", -1);
        Logger.d("icon world tour top margin " + topMargin);
        leftMargin = getArguments().getInt("leftMargin", -1);
        Logger.d("icon world tour left margin " + leftMargin);
        iconSize = getArguments().getInt("iconSize", -1);

        return rootView;
    }

    public ViewAnimator getAnimationHelper() {
        return animationHelper;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon-anchored animation needs both margins; if either is missing (negative), the
        // default blue, already-centered loading screen is shown instead.
        if (topMargin >= 0 && leftMargin >= 0) {
            animationOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the setup runs once. API 16 renamed the
                    // removal method, so older devices use the deprecated name.
                    if (Build.VERSION.SDK_INT >= 16) {
                        animationOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        animationOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // both layers start at the icon position with the icon size
                    scaleFrameFirstLayer = new FrameLayout(getNavManager());
                    scaleFrameSecondLayer = new FrameLayout(getNavManager());

                    Logger.d("scaleFrameSecondLayer top margin " + topMargin + " scaleFrameSecondLayer left margin " + leftMargin);

                    // Both layers get identical square params at the icon's position, so they
                    // start exactly over the icon before scaling.
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);

                    frameLayoutParams.setMargins(leftMargin, topMargin, 0, 0);

                    scaleFrameSecondLayer.setLayoutParams(frameLayoutParams);

                    scaleFrameSecondLayer.setBackgroundResource(R.drawable.bg_wt_circle_anim_second_layer);

                    scaleFrameSecondLayer.setVisibility(View.INVISIBLE);

                    FrameLayout.LayoutParams firstLayerParams = new FrameLayout.LayoutParams(iconSize, iconSize);

                    firstLayerParams.setMargins(leftMargin, topMargin, 0, 0);

                    scaleFrameFirstLayer.setLayoutParams(firstLayerParams);

                    scaleFrameFirstLayer.setBackgroundResource(R.drawable.bg_wt_circle_anim_first_layer);

                    scaleFrameFirstLayer.setVisibility(View.INVISIBLE);

                    // Clears the overlay before adding views. Add order sets the drawing order:
                    // first layer, then second layer above it, then the inflated loading layout
                    // above both.
                    animationOverlay.removeAllViews();

                    animationOverlay.addView(scaleFrameFirstLayer);
                    animationOverlay.addView(scaleFrameSecondLayer);

                    LayoutInflater inflater = (LayoutInflater) getNavManager().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.setMargins(leftMargin, topMargin, 0, 0);

                    // With a root and attachToRoot true, inflate returns the root, so this is the
                    // overlay itself. The lookups below search the whole overlay.
                    worldTourLoadingAnimContainer = inflater.inflate(R.layout.layout_wt_loading, animationOverlay, true);


                    iconWorldTour = (ImageView) worldTourLoadingAnimContainer.findViewById(R.id.iconWorldTourLoading);
                    // Puts the icon at the same margins as the layers so it appears in place of
                    // the original icon.
                    iconWorldTour.setLayoutParams(layoutParams);

                    txtLoading = (TextView) worldTourLoadingAnimContainer.findViewById(R.id.txtworldTourLoading);
                    txtdotsLoading = (TextView) worldTourLoadingAnimContainer.findViewById(R.id.txtDotsLoading);


                    Logger.d("frameLayout is added in the animationOverlay  " + scaleFrameSecondLayer);


                    // A second one-shot listener waits until the newly added views have been laid
                    // out. Without it, startLoadingAnimation would read measured sizes of zero.
                    animationOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (Build.VERSION.SDK_INT >= 16) {
                                animationOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                animationOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            startLoadingAnimation();
                        }


                    });
                }
            });

        } else {
            //starting default animation

            //background default color to blue
            animationOverlay.setBackgroundColor(getResources().getColor(R.color.bg_wt_loading_animation_blue));

            // Default path: no scaling or slide, the icon and text are shown at once, and the dot
            // loop starts immediately.
            LayoutInflater inflater = (LayoutInflater) getNavManager().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            worldTourLoadingAnimContainer = inflater.inflate(R.layout.layout_wt_loading, animationOverlay, true);

            iconWorldTour = (ImageView) worldTourLoadingAnimContainer.findViewById(R.id.iconWorldTourLoading);

            txtLoading = (TextView) worldTourLoadingAnimContainer.findViewById(R.id.txtworldTourLoading);

            txtdotsLoading = (TextView) worldTourLoadingAnimContainer.findViewById(R.id.txtDotsLoading);


            iconWorldTour.setVisibility(View.VISIBLE);
            txtLoading.setVisibility(View.VISIBLE);
            txtdotsLoading.setVisibility(View.VISIBLE);

            // Must be true before the first post, or textAnimation returns on its first tick and
            // never reschedules.
            textAnimationRunning = true;
            //animates dots in the loading message
            mHandler.postDelayed(textAnimation, TXT_LOADING_DOTS_ANIM_DELAY_MS);

            //wait 0.8 seconds before the animation may finish
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // In the default path the animation may finish 800 ms after the view is
                    // created.
                    setCanFinishAnimation(true);
                }
            }, 800);

        }
    }

    /**
     * Lets callers check whether the minimum display time has passed before calling
     * finishLoadingAnimation.
     */
    protected boolean canFinishAnimation() {
        return canFinishAnimation;
    }

    protected void setCanFinishAnimation(boolean canFinish) {
        canFinishAnimation = canFinish;
    }

    boolean textAnimationRunning = false;

    private float scalingFactor = 2.5f;

    /**
     * Requires the icon-anchored setup to have run, since it uses the two layers and the measured
     * sizes of the overlay and the icon.
     */
    public void startLoadingAnimation() {
        canFinishAnimation = false;

        animationOverlay.setVisibility(View.VISIBLE);

        scaleFrameFirstLayer.setVisibility(View.VISIBLE);

        scaleFrameSecondLayer.setVisibility(View.VISIBLE);

        // Scale factors make each layer 2.5 times the overlay size. Example: overlay 1080 wide and
        // layer 100 wide gives 2.5*1080/100 = 27 on X.
        float heightAnimLayer = animationOverlay.getMeasuredHeight();

        float widthAnimLayer = animationOverlay.getMeasuredWidth();

        int xScaleWidth = scaleFrameFirstLayer.getMeasuredWidth();

        int yScaleHeight = scaleFrameFirstLayer.getMeasuredHeight();

        // Left margin that centers the icon horizontally. Example: overlay 1080 and icon 120 give
        // 540 - 60 = 480. The cast applies to the width before the integer division.
        whereToTranslateX = (int) widthAnimLayer / 2 - iconWorldTour.getMeasuredWidth() / 2;

        //scale the layer
        animationHelper.getHelper().scaleLayout(scaleFrameFirstLayer,
                (scalingFactor * widthAnimLayer) / xScaleWidth, (scalingFactor * heightAnimLayer) / yScaleHeight,
                FIRST_LAYER_ANIMATION_SCALE_SPEED_MS, new Runnable() {
            @Override
            public void run() {
                Logger.d("view dimens after scaling layer1 " + scaleFrameFirstLayer.getMeasuredHeight() + " " + scaleFrameFirstLayer.getMeasuredWidth());
            }
        });

        iconWorldTour.setVisibility(View.VISIBLE);

        // The second layer takes 1000 ms against 600 ms for the first. Only its completion starts
        // the icon slide, so the chain follows the slower layer.
        animationHelper.getHelper().scaleLayout(scaleFrameSecondLayer,
                (scalingFactor * widthAnimLayer) / xScaleWidth, (scalingFactor * heightAnimLayer) / yScaleHeight,
                SECOND_LAYER_ANIMATION_SCALE_SPEED_MS, new Runnable() {
            @Override
            public void run() {

                animationHelper.getHelper().translateLeftMargin(
                        iconWorldTour, whereToTranslateX, ICON_WORLD_TOUR_TRANSLATION_ANIM_DELAY_MS, new Runnable() {
                            @Override
                            public void run() {


                                Logger.d("view dimens after scaling " + scaleFrameSecondLayer.getMeasuredHeight() + " "
                                        + scaleFrameSecondLayer.getMeasuredWidth());

                                // The loading text and dots appear only after the icon has
                                // finished sliding to the center.
                                txtLoading.setVisibility(View.VISIBLE);

                                txtdotsLoading.setVisibility(View.VISIBLE);

                                textAnimationRunning = true;

                                mHandler.postDelayed(textAnimation, TXT_LOADING_DOTS_ANIM_DELAY_MS);
                                // In the animated path, finishing is allowed 1400 ms after the
                                // slide ends.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCanFinishAnimation(true);
                                    }
                                }, 1400);

                            }
                        },

                        new DecelerateInterpolator(0.9f)
                );
            }
        });


    }

    /**
     * Stops the dot loop in two ways: the flag makes any tick already running return early, and
     * removeCallbacks drops the pending one. canFinishAnimation is left unchanged.
     */
    public void finishLoadingAnimation() {
        textAnimationRunning = false;
        mHandler.removeCallbacks(textAnimation);
        animationOverlay.setVisibility(View.GONE);

    }

    int iconSize;
    int leftMargin;
    int topMargin;

    /**
     * Used only to post textAnimation. It takes the Looper of the thread that constructs the
     * fragment, and handleMessage ignores messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // no need to process
        }
    };


    /**
     * Self-rescheduling dot animation that steps every 200 ms while textAnimationRunning is true.
     */
    Runnable textAnimation = new Runnable() {
        public void run() {
            // Incremented before the running check, so the first visible tick after a start uses
            // the next value of the counter.
            loadingStates++;

            if (!textAnimationRunning) {
                return;
            }

            // Cycles the dots through "..", "...", "" and "." for counter values 1, 2, 3 and 4,
            // then repeats.
            switch (loadingStates % 4) {

                case 0:

                    txtdotsLoading.setText(".");
                    textAnimationRunning = true;


                    break;

                case 1:
                    txtdotsLoading.setText("..");
                    textAnimationRunning = true;
                    break;


                case 2:
                    txtdotsLoading.setText("...");
                    textAnimationRunning = true;
                    break;

                // Falls through to default, which only breaks, so case 3 just clears the dots.
                case 3:
                    txtdotsLoading.setText("");

                default:
                    break;
            }
            // Reposts itself. The loop ends only when the flag is false at the start of a tick.
            mHandler.postDelayed(this, TXT_LOADING_DOTS_ANIM_DELAY_MS);

        }
    };

    /**
     * Only delegates to the superclass; no setup in this fragment depends on this hook.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
