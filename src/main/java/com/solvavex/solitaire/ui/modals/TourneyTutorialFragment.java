/*
 * Runs the tutorial with two knockout pages instead of four. Reaching the last page always closes
 * the tutorial rather than opening the tourney flow.
 */
package com.solvavex.solitaire.ui.modals;

import android.support.v4.view.PagerAdapter;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.NavigationEvent;
import com.squareup.otto.Subscribe;

public class TourneyTutorialFragment extends TutorialFragment {

    @Override
    protected PagerAdapter getTutorialAdapter() {
        return new TutorialPagerAdapter(getChildFragmentManager(),
                new int[] {
                        R.layout.knockout_tutorial_1,
                        R.layout.knockout_tutorial_2
                });
    }

    @Subscribe
    @Override
    public void onNavigationEvent(NavigationEvent event) {
        super.onNavigationEvent(event);
    }

    @Override
    protected boolean shouldCloseLastPage() {
        return true;
    }
}
