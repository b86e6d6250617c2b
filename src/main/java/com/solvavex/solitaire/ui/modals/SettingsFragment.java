/*
 * Builds the settings modal: six button rows (Facebook, FAQ, store, achievements, leaderboards,
 * statistics) plus a close button. Each row is a container whose txtButtonName label and
 * iconButton icon are filled in, and whose click handler is attached, in onViewCreated. The
 * Facebook row's label follows the connection state through setFacebookStatus, which runs once the
 * label has been looked up, after each toggle and again in onResume. Feature flags from Config and
 * the store check in ReleaseConfig decide whether the achievements, leaderboard and statistics
 * rows open their screens, show a toast, are dimmed or are hidden. Navigation goes through
 * navigationEvent or directly through the nav manager.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.games.Games;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.ui.views.BaseIconView;
import com.solvavex.solitaire.ui.views.FontTextView;

public class SettingsFragment extends AnalyticsFragment {

    /**
     * Request code passed to startActivityForResult when onGameServices opens the achievements
     * screen.
     */
    public static final int REQUEST_LEADERBOARD = 0;
    private ToggleButton fbToggle;
    /**
     * Label of the Facebook row. It is assigned in onViewCreated and rewritten by
     * setFacebookStatus, so it must be set before that method first runs.
     */
    private FontTextView txtFbConnect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Every row reuses the same child ids inside its own container, so each lookup goes
        // through the container first. Here the ribbon's text becomes the modal title.
        TextView modalTitle = (TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon);
        modalTitle.setText(R.string.button_settings);

        txtFbConnect = (FontTextView) findViewById(R.id.btnFbToggleContainer).findViewById(R.id.txtButtonName);
        setFacebookStatus();
        // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid scaling
        // it a second time. The same pattern repeats for every row label.
        txtFbConnect.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_tutorial));
        BaseIconView iconFb = (BaseIconView) findViewById(R.id.btnFbToggleContainer).findViewById(R.id.iconButton);
        iconFb.setImageResources(R.drawable.bg_button_facebook_settings,R.drawable.icon_settings_facebook_unpressed);

        findViewById(R.id.btnFbToggleContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads the connection state from the nav manager's user. When
                // not connected, it starts the connect flow through navigation. When connected, it
                // disconnects on the spot and reports the disconnect to analytics. In both cases
                // the label is refreshed right away, and again in onResume.
                if (!getNavManager().getAppUser().isFacebookConnected()) {//fb not connected
                    navigationEvent(NavDef.Event.facebook_connect);
                    setFacebookStatus();
                } else {//fb connected
                    FacebookHelper.disconnectFacebook(getActivity());
                    setFacebookStatus();
                    GoogleAnalyticsHandler.trackFacebook(EventDefinitions.ActionFacebook.disconnect, null, 0);
                }
            }
        });

        FontTextView faqTxtView = (FontTextView) findViewById(R.id.btnFaqContainer).findViewById(R.id.txtButtonName);
        faqTxtView.setText(R.string.settings_button_faq);
        faqTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_tutorial));

        BaseIconView iconView = (BaseIconView) findViewById(R.id.btnFaqContainer).findViewById(R.id.iconButton);
        iconView.setImageResources(R.drawable.bg_button_faq_settings, R.drawable.icon_faq_unpressed);
        findViewById(R.id.btnFaqContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationEvent(NavDef.Event.faq);
            }
        });


        FontTextView magicTxtView = (FontTextView) findViewById(R.id.btnMagicStoreContainer).findViewById(R.id.txtButtonName);
        magicTxtView.setText(R.string.settings_button_magic_store);
        magicTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_tutorial));

        BaseIconView iconStore = (BaseIconView) findViewById(R.id.btnMagicStoreContainer).findViewById(R.id.iconButton);
        // Only the store icon also gets background, multiply and fill colour tints on top of its
        // images.
        iconStore.setImageResources(R.drawable.btn_main_menu_store, R.drawable.icon_main_menu_store_big_pressed);
        iconStore.setIconBackgroundColorResId(R.color.multiply_icon_store);
        iconStore.setMultiplyColorResId(R.color.multiply_icon_store);
        iconStore.setFillColorResId(R.color.main_menu_btn_store_background);

        findViewById(R.id.btnMagicStoreContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavManager().showMagicStore(false);
            }
        });


        FontTextView achivementsTxtView = (FontTextView) findViewById(R.id.btnPlayGamesContainer).findViewById(R.id.txtButtonName);
        achivementsTxtView.setText(R.string.title_achievements);
        achivementsTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_tutorial));

        BaseIconView iconViewAch = (BaseIconView) findViewById(R.id.btnPlayGamesContainer).findViewById(R.id.iconButton);
        iconViewAch.setImageResources(R.drawable.bg_button_achievements, R.drawable.icon_achievements_unpressed);

        // With the Play Games feature off, the row stays visible but is dimmed to half opacity and
        // disabled. Amazon builds remove the row from layout entirely (GONE), whatever the flag
        // says.
        if(!Config.enabled(FeatureDef.FT_PLAY_GAMES)){
            findViewById(R.id.btnPlayGamesContainer).setAlpha(0.5f);
            findViewById(R.id.btnPlayGamesContainer).setEnabled(false);
        }

        if(ReleaseConfig.isAmazon()) {
            findViewById(R.id.btnPlayGamesContainer).setEnabled(false);
            findViewById(R.id.btnPlayGamesContainer).setVisibility(View.GONE);
        }

        findViewById(R.id.btnPlayGamesContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler checks the flag again and opens achievements only on Play builds. In
                // any other case the click does nothing.
                if(Config.enabled(FeatureDef.FT_PLAY_GAMES)) {

                    if(ReleaseConfig.isPlay()){
                        onGameServices();
                    }

                }
            }
        });

        FontTextView ldbTextView = (FontTextView) findViewById(R.id.btnLeaderboardsContainer).findViewById(R.id.txtButtonName);
        ldbTextView.setText(R.string.title_leaderboard);
        ldbTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_tutorial));

        BaseIconView iconViewldb = (BaseIconView) findViewById(R.id.btnLeaderboardsContainer).findViewById(R.id.iconButton);
        iconViewldb.setImageResources(R.drawable.bg_button_leaderboard_settings, R.drawable.icon_leaderboard_unpressed);

        findViewById(R.id.btnLeaderboardsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the leaderboard flag is off, a short toast is shown and navigation is
                // skipped. The nav manager serves as the toast's Context.
                if (!Config.enabled(FeatureDef.FT_LEADERBOAR_API)) {

                    Toast.makeText(getNavManager(), getString(R.string.leaderboard_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                navigationEvent(NavDef.Event.leaderboard);
            }
        });

        FontTextView statsTxtView = (FontTextView) findViewById(R.id.btnStatsContainer).findViewById(R.id.txtButtonName);
        statsTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_tutorial));
        statsTxtView.setText(R.string.title_statistics);

        BaseIconView iconViewstats = (BaseIconView) findViewById(R.id.btnStatsContainer).findViewById(R.id.iconButton);
        iconViewstats.setImageResources(R.drawable.bg_button_stats_settings, R.drawable.icon_stats_unpressed);

        findViewById(R.id.btnStatsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the leaderboard row, keyed on the statistics flag and its own
                // message.
                if (!Config.enabled(FeatureDef.FT_STATISTICS)) {
                    Toast.makeText(getNavManager(), getString(R.string.stats_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                navigationEvent(NavDef.Event.stats);
            }
        });

        // The close button goes through the fragment's own back handling rather than removing the
        // fragment directly.
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setFacebookStatus();
    }


    /**
     * When signed in, this launches the Play Games achievements intent with REQUEST_LEADERBOARD as
     * the request code, and a SecurityException from that launch returns at once. On every other
     * path, including a launch that succeeds and the not-signed-in case, beginUserInitiatedSignIn
     * runs afterwards.
     */
    public void onGameServices() {

        if(getNavManager().isSignedIn()){
            try {

                startActivityForResult(Games.Achievements.getAchievementsIntent(
                        getNavManager().getApiClient()), REQUEST_LEADERBOARD);
            } catch (SecurityException e){
                return;
            }
        }
        getNavManager().beginUserInitiatedSignIn();
    }



    /**
     * Refreshes the Facebook label each time the screen comes back, for example after returning
     * from the connect flow started by the Facebook row.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFacebookStatus();
    }

    /**
     * Reads the state from a new User built on the activity, not from the nav manager's user that
     * the click handler checks. It shows the disconnect text when connected and the connect text
     * otherwise.
     */
    public void setFacebookStatus(){
        User user = new User(getActivity());
        if ( user.isFacebookConnected() ) {
            txtFbConnect.setText(R.string.settings_button_fb_disconnect);
        } else {
            txtFbConnect.setText(R.string.settings_button_fb_connect);
        }
    }

    /**
     * Screen name handed to the analytics base class for this modal.
     */
    @Override
    public String getScreenName() {
        return "Settings" ;
    }
}
