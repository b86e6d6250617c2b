/*
 * Shows a two-page World Tour tutorial in a pager and reports per-page reading time. get() packs
 * the first_run flag into the arguments, and setParams reads it back; the flag picks the ftue or
 * help tutorial action in analytics. The fragment listens on the global event bus from
 * onActivityCreated until onDetach. Page fragments post NEXT or CLOSE: NEXT advances a page or
 * finishes after the last one, while CLOSE finishes at once. Finishing fades the pager out and
 * then goes back. Swiping stays locked until a page reports its animation finished. The current
 * page is saved through setLogicState whenever scrolling settles, and restored from getLogicState.
 */
package com.solvavex.solitaire.worldtour.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvavex.android.util.ForegroundTimeTracker;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.NavigationEvent;
import com.solvavex.solitaire.ui.anim.ViewAnimator;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.solvavex.solitaire.worldtour.event.TutorialAnimationFinishedEvent;
import com.solvavex.solitaire.worldtour.ui.view.WorldTourTutorialPageFragment;
import com.solvavex.solitaire.worldtour.ui.view.ftue.CustomWTViewPager;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

@SuppressLint("ValidFragment")
public class WorldTourTutorialFragment extends AnalyticsFragment {

    private CustomWTViewPager viewPager;

    private ViewAnimator animationHelper;
    private ForegroundTimeTracker mPageTimeTracker;
    /**
     * Stays false when the arguments carry no first_run key.
     */
    private boolean firstRun;
    /**
     * Becomes true once the last page's animation has finished; from then on, changing pages no
     * longer re-locks swiping.
     */
    private boolean viewsAlreadyShown = false;

    @Override
    protected void setParams(Bundle bundle) {
        super.setParams(bundle);
        // The key check keeps the current value when the bundle lacks first_run instead of
        // resetting it to false.
        if (bundle.containsKey("first_run")) {
            firstRun = bundle.getBoolean("first_run");
        }
    }

    public static WorldTourTutorialFragment get(boolean firstRun) {
        WorldTourTutorialFragment tf = new WorldTourTutorialFragment();
        Bundle b = new Bundle();
        b.putBoolean("first_run", firstRun);
        tf.setArguments(b);
        return tf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTimeTracker = new ForegroundTimeTracker();
        animationHelper = new ViewAnimator(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here pairs with the unregister in onDetach; the subscriber methods only
        // receive events in between.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any exception from unregistering is logged rather than thrown out of onDetach.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Subscribe
    public void onNavigationEvent(NavigationEvent event) {
        // The bus is global, so only events sent by tutorial page fragments are acted on; events
        // from other senders are ignored.
        if (event.sender instanceof WorldTourTutorialPageFragment) {
            switch (event.getType()) {
                case CLOSE:
                    onTutorialFinished();
                    break;
                case NEXT:
                    // If advancing throws, the error is logged and the tutorial is closed rather
                    // than left on a page.
                    try {
                        nextPage();
                        break;
                    } catch (Exception e) {
                        AnalyticsHelper.logCrashlyticsException(e);
                        onTutorialFinished();
                    }
            }
        }
    }

    @Subscribe
    public void onTutorialAnimtionFinished(TutorialAnimationFinishedEvent e){
        if(e.isFinished()){
            // Each finished page animation unlocks swiping; with two pages, finishing on index 1
            // marks the views as shown.
            viewPager.setPageSwippingEnabled(true);
            if( viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1){
                viewsAlreadyShown = true;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tutorial_world_tour;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = findViewById(R.id.pagerWorldTour, CustomWTViewPager.class);
        viewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
        mPageTimeTracker.start();
        viewPager.setPageSwippingEnabled(false);
        // The saved state is clamped to a valid page: with two pages, 5 becomes 1 and -1 becomes
        // 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(getLogicState(), viewPager.getAdapter().getCount() - 1)));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d("position " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d("position " + position);
                // Each newly selected page locks swiping until its animation reports finished,
                // unless the last page has already been shown.
                if(!viewsAlreadyShown) {
                    viewPager.setPageSwippingEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d("state " + state);
                // The position is saved only once scrolling is idle, so intermediate positions
                // during a drag are not stored.
                boolean idle = state == ViewPager.SCROLL_STATE_IDLE;
                if (idle) {
                    setLogicState(viewPager.getCurrentItem());
                }
            }
        });
    }

    public void onTutorialFinished() {
        // Reports the closing page and its time in whole seconds, truncated, so 1999 ms counts as
        // 1; the final true flag marks the tutorial as finished.
        if (viewPager != null && mPageTimeTracker != null) {
            GoogleAnalyticsHandler.trackTutorial((firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help), viewPager.getCurrentItem(), (int) TimeUnit.MILLISECONDS.toSeconds(mPageTimeTracker.getElapsedTimeMs()), true);
        }
        if (getNavManager() != null) {
            // The back action runs only after the 600 ms fade completes.
            animationHelper.getHelper().fadeOutView(viewPager, 600, new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

    private void nextPage() {
        int nextItem = viewPager.getCurrentItem() + 1;
        // The page being left is logged with its elapsed time before the tracker restarts, so the
        // next page is timed from this point.
        AnalyticsHelper.logEvent("EV_WORLD_TOUR_TUTORIAL", AnalyticsHelper
                .getTutorialParamsOnPageClosed(firstRun, viewPager.getCurrentItem(), mPageTimeTracker.getElapsedTimeMs()));
        GoogleAnalyticsHandler.trackTutorial((firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help), viewPager.getCurrentItem(), (int) TimeUnit.MILLISECONDS.toSeconds(mPageTimeTracker.getElapsedTimeMs()), false);
        mPageTimeTracker.start();
        // Moving past the last page finishes the tutorial: on page 1 of 2, nextItem is 2, equal to
        // the count.
        if (nextItem == viewPager.getAdapter().getCount()) {
            onTutorialFinished();
        } else {
            viewPager.setCurrentItem(nextItem, true);
        }
    }

    @Override
    public String getScreenName() {
        return "World_Tour_Tutorial";
    }

    /**
     * Each call to getItem builds a new page fragment, passing its layout id both as a field and
     * in the arguments together with the page index.
     */
    private class TutorialPagerAdapter extends FragmentPagerAdapter {

        private final int[] layoutIds = new int[]{
                R.layout.tutorial_world_tour_1,
                R.layout.tutorial_world_tour_2,
        };

        private TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            WorldTourTutorialPageFragment wtTutorialFragment = new WorldTourTutorialPageFragment();
            wtTutorialFragment.layoutId = layoutIds[position];
            Bundle b = new Bundle();
            b.putInt("layout", layoutIds[position]);
            b.putInt("currentPage", position);
            wtTutorialFragment.setArguments(b);
            return wtTutorialFragment;
        }

        @Override
        public int getCount() {
            // The page count is the length of layoutIds, so adding a layout adds a page.
            return layoutIds.length;
        }

    }

}
