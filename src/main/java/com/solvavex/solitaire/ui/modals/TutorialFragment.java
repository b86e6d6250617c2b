/*
 * Shows tutorial pages in a ViewPager, one TutorialPageFragment per layout id. Pages post
 * NavigationEvents on the global bus: NEXT moves forward and CLOSE goes back. Each page exit is
 * timed for analytics. The fragment registers with the bus in onActivityCreated and unregisters in
 * onDetach. firstRun comes from the arguments and is then recomputed from the FTUE step and game
 * state. On the last page the tutorial either closes or sends the tourney flow event.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvavex.android.util.ForegroundTimeTracker;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.NavigationEvent;
import com.solvavex.solitaire.navigation.NavDef;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

@SuppressLint("ValidFragment")
public class TutorialFragment extends AnalyticsFragment {
    /**
     * Set from the "first_run" argument and overwritten in onActivityCreated whenever a nav
     * manager exists. It picks the ftue or help action for analytics.
     */
    private boolean firstRun;
    private ViewPager viewPager;

    /**
     * Read once in onActivityCreated and passed to every page under "in_game".
     */
    private boolean inGame = false;

    /**
     * Restarted when the view is created and on each next page, so its elapsed time covers only
     * the current page.
     */
    private ForegroundTimeTracker mPageTimeTracker;

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // The default is kept when the key is absent.
        if (params.containsKey("first_run")) {
            firstRun = params.getBoolean("first_run");
        }
    }

    /**
     * @param intro if tutorial is for first time use or not
     */
    public static TutorialFragment get(boolean intro) {
        // Stores the flag under the same "first_run" key that setParams reads.
        TutorialFragment tf = new TutorialFragment();
        Bundle b = new Bundle();
        b.putBoolean("first_run", intro);
        tf.setArguments(b);
        return tf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTimeTracker = new ForegroundTimeTracker();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens before the nav-manager check. Otto throws when unregistering an
        // object that was never registered, so onDetach wraps the unregister call.
        GlobalEventBus.get().register(this);
        if (getNavManager() == null) return;

        inGame = getNavManager().isGameStarted();

        // logic depending on ftue step
        firstRun = getNavManager().getFtueStepHelper().getStep() < 2 && !inGame;
        Logger.d("inGame " + inGame + " firstRun" + firstRun);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Subscribe
    public void onNavigationEvent(NavigationEvent event) {
        // Only events sent by tutorial pages are handled; other senders on the bus are ignored.
        if (!(event.sender instanceof TutorialPageFragment)) return;
        switch (event.getType()) {
            case NEXT:
                // If advancing throws, the error is logged and the tutorial is closed.
                try {
                    nextPage();
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    onBackPressed();
                }
                break;
            case CLOSE:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tutorial;
    }

    /**
     * Four pages here; subclasses override this to supply their own list.
     */
    protected PagerAdapter getTutorialAdapter() {
        return new TutorialPagerAdapter(getChildFragmentManager(),
                new int[] {
                        R.layout.tutorial_1,
                        R.layout.tutorial_2,
                        R.layout.tutorial_3,
                        R.layout.tutorial_4
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = findViewById(R.id.pager, ViewPager.class);
        viewPager.setAdapter(getTutorialAdapter());

        mPageTimeTracker.start();
        // The stored logic state is clamped to a valid page. With 4 pages, 7 becomes 3 and -1
        // becomes 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(getLogicState(), viewPager.getAdapter().getCount() - 1)));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d("position " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d("position " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d("state " + state);
                // When scrolling settles to idle, the current page is saved as the logic state, so
                // a later opening starts from that page.
                boolean positionChanged = state == ViewPager.SCROLL_STATE_IDLE;
                if (positionChanged) {
                    setLogicState(viewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Tracking needs both the pager and the tracker. It passes true here and false in
        // nextPage.
        if (viewPager != null && mPageTimeTracker != null) {
            GoogleAnalyticsHandler.trackTutorial(firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help,
                    viewPager.getCurrentItem(),
                    (int) TimeUnit.MILLISECONDS.toSeconds(mPageTimeTracker.getElapsedTimeMs()), true);
        }
        // With no nav manager it returns false without the base back handling.
        return getNavManager() == null ? false : super.onBackPressed();
    }

    protected void nextPage() {
        // Both analytics calls report the page being left and its elapsed time, and then the
        // tracker restarts for the next page.
        int nextItem = viewPager.getCurrentItem() + 1;
        AnalyticsHelper.logEvent("EV_TUTORIAL", AnalyticsHelper.getTutorialParamsOnPageClosed(firstRun, viewPager.getCurrentItem(), mPageTimeTracker.getElapsedTimeMs()));
        GoogleAnalyticsHandler.trackTutorial(firstRun ? EventDefinitions.ActionTutorial.ftue : EventDefinitions.ActionTutorial.help,
                viewPager.getCurrentItem(),
                (int) TimeUnit.MILLISECONDS.toSeconds(mPageTimeTracker.getElapsedTimeMs()), false);
        mPageTimeTracker.start();

        // Example: with 4 pages on item 3, nextItem is 4, which equals the count, so the tutorial
        // ends instead of paging.
        if (nextItem == viewPager.getAdapter().getCount()) {
            if (shouldCloseLastPage()) {
                onBackPressed();
            } else {
                navigationEvent(NavDef.Event.tourney_flow);
            }
        } else {
            viewPager.setCurrentItem(nextItem, true);
        }
    }

    /**
     * Returns true if {@link TutorialFragment#onBackPressed()} should be called when closing last tutorial page
     */
    protected boolean shouldCloseLastPage() {
        // First-run and in-game tutorials close; the others move on to the tourney flow.
        return firstRun || inGame();
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean inGame() {
        return inGame;
    }

    @Override
    public String getScreenName() {
        return "Tutorial";
    }

    protected class TutorialPagerAdapter extends FragmentPagerAdapter {
        private int[] layoutIds;

        public TutorialPagerAdapter(FragmentManager fm, int[] layoutIds) {
            super(fm);
            this.layoutIds = layoutIds;
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no page for the
         * position yet.
         */
        @Override
        public Fragment getItem(int position) {
            TutorialPageFragment tutorialFragment = new TutorialPageFragment();
            // The layout id is set on the field and also stored in the arguments under "layout",
            // so it survives fragment recreation.
            tutorialFragment.layoutId = layoutIds[position];
            Bundle b = new Bundle();
            b.putInt("layout", layoutIds[position]);
            b.putBoolean("in_game", inGame());
            tutorialFragment.setArguments(b);
            return tutorialFragment;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }
    }
}
