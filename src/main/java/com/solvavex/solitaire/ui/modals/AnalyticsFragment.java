/*
 * Base for fragments that report a screen view each time they start and log their screen name at
 * each lifecycle step. Subclasses supply getScreenName, which names both the log lines and the
 * analytics screen. They may switch tracking off by overriding trackScreenView.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;
import com.solvavex.solitaire.ui.BaseFragment;

import net.zenvevik.android.utils.Logger;

public abstract class AnalyticsFragment extends BaseFragment {


    /**
     * Subclasses return false to skip the screen view sent in onStart.
     */
    protected boolean trackScreenView() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(this.getScreenName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(this.getScreenName());

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d(this.getScreenName());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (trackScreenView())
            doTrackScreenView();

        Logger.d(this.getScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Failures while refreshing the magic helper are sent to crash reporting instead of
        // escaping from onResume.
        try {
            if (getNavManager() != null)
                getNavManager().getMagicHelper().refresh();
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        Logger.d(this.getScreenName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(this.getScreenName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(this.getScreenName());
    }

    protected void doTrackScreenView() {

        // Sends the same screen name to both the Google Analytics handler and the MH analytics
        // helper.
        GoogleAnalyticsHandler.trackScreenView(getScreenName());
        MHAnalyticsHelper.screen(getScreenName());
    }

    public abstract String getScreenName();

    protected void trackShareIntention() {

        // Reports one conversion with fixed id, label and value strings. Any exception raised in
        // this block is dropped without logging.
        try {


            AdWordsConversionReporter.reportWithConversionId(
                    getNavManager().getApplicationContext(), "CONVERSION_ID", "CONVERSION_LABEL", "1.000000", true);


        } catch (Exception e) {

        }
    }

    /**
     * Subclasses override this to file their events under another category.
     */
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.default_category;
    }


}
