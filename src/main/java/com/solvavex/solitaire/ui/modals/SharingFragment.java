/*
 * Shows the end-of-game sharing modal in one of three layouts: tournament win (round 3 won),
 * ordinary win, or loss. The round number and win flag travel in the arguments built by getArgs
 * and are read back in setParams. onViewCreated looks up the views and wires the Facebook and
 * Continue buttons, then setupViews picks the layout. In the tournament-win and loss layouts,
 * showContinue can swap the close button for Continue plus a share checkbox. Continue may then
 * publish an Open Graph story through StoryHandler before closing. From onActivityCreated until
 * onDetach the fragment is registered on the global event bus to receive Facebook post events, and
 * it reports share actions to analytics.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.ui.views.FontButton;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

public class SharingFragment extends BasicSharingFragment{

    boolean DEBUG = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sharing;
    }

    @Override
    protected void setParams(Bundle bundle) {
        super.setParams(bundle);
        // The keys match getArgs. A missing key keeps the field's current value, which is 0 or
        // false on a new instance.
        roundNumber = bundle.getInt("round", roundNumber);
        mPlayerWin = bundle.getBoolean("is_win", mPlayerWin);
    }


    /**
     * Factory that packs the outcome into the arguments Bundle, so setParams can read it back.
     */
    public static SharingFragment get(boolean playerWin, int roundNumber){
        SharingFragment fragment = new SharingFragment();
        fragment.setArguments(getArgs(playerWin, roundNumber));
        return fragment;
    }

    public static Bundle getArgs(boolean playerWin, int roundNumber){
        Bundle b = new Bundle();
        b.putInt("round",roundNumber);
        b.putBoolean("is_win",playerWin);
        return b;
    }

    public SharingFragment setDebug(boolean debugMode){
        DEBUG = debugMode;
        return this;
    }

    ImageView mBackgroundImageSharp, mImageHeader, mImageCenter;
    View mContainerTop, mContainerBottom, mContainerWon, mContainerLost, mContainerWonTournament, mViewSepparator;
    CheckBox checkShare;
    Button btnContinue, btnFacebook;
    int roundNumber;
    boolean mPlayerWin;

    /**
     * True only when round 3 was won. For example, round 3 lost or round 2 won both use the
     * end-game layout instead.
     */
    private boolean isTourneyWin() {
       return roundNumber == 3 && mPlayerWin;
    }

    boolean mFacebookSharePending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnFacebook = findViewById(R.id.btnShareFacebook, Button.class);
        btnContinue = findViewById(R.id.btnContinue, FontButton.class);
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        mBackgroundImageSharp = findViewById(R.id.imgBackgroundSharpCorners, ImageView.class);
        mContainerTop = findViewById(R.id.containerTop);
        mContainerBottom = findViewById(R.id.containerBottom);
        mContainerWon = findViewById(R.id.container_won);
        // All three result containers start hidden, and setupViews then shows exactly one of them.
        mContainerWon.setVisibility(View.GONE);
        mContainerLost = findViewById(R.id.container_lost);
        mContainerLost.setVisibility(View.GONE);
        mContainerWonTournament = findViewById(R.id.container_won_torunament);
        mContainerWonTournament.setVisibility(View.GONE);
        mViewSepparator = findViewById(R.id.viewSeparator);
        mImageHeader = findViewById(R.id.imgHeader, ImageView.class);
        mImageCenter = findViewById(R.id.imgCenter, ImageView.class);

        // The Facebook button shares through the base class's onShareFacebook. Continue runs the
        // optional story publish and then closes.
        if ( btnFacebook != null ) {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareFacebook();
                }
            });
        }

        if ( btnContinue != null ){
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareAndClose();
                }
            });
        }


        setupViews();

    }

    /**
     * A story is considered only when at least one Open Graph flag is on, the share checkbox is
     * visible and checked, and no close is already pending.
     */
    private void shareAndClose() {

        boolean ogStoryTourneyWin = Config.enabled(FeatureDef.FT_OG_STORY_TOURNEY_WIN);
        boolean ogStoryTourneyLose = Config.enabled(FeatureDef.FT_OG_STORY_TOURNEY_LOSE);

        if ( (ogStoryTourneyWin || ogStoryTourneyLose) && checkShare != null
                && checkShare.getVisibility() == View.VISIBLE
                && checkShare.isChecked() && !isClosePending()) {

            // The win story needs its flag and a won game; the lose story needs its flag and a
            // lost game. The value returned by doPublishExplicitImplicitFlow becomes the
            // pending-close state, and onClose runs later from the callback.
            if ( ogStoryTourneyWin && mPlayerWin ) {
                setClosePending( StoryHandler.doPublishExplicitImplicitFlow( getNavManager(), DimensionId.resultTourneyWinOGStory, new Runnable() {
                    @Override
                    public void run() {
                        onClose();
                    }
                }) );
                return;
            } else if ( ogStoryTourneyLose && !mPlayerWin ) {
                setClosePending(StoryHandler.doPublishExplicitImplicitFlow( getNavManager(), DimensionId.resultTourneyLoseOGStory,new Runnable() {
                    @Override
                    public void run() {
                        onClose();
                    }
                }) );
                return;
            }
        }
        // Reached whenever no story branch applies, for example when only the win flag is on after
        // a loss, so the modal closes at once.
        onClose();
    }

    /**
     * Registering here lets onFacebookPost receive bus events, and the unregister in onDetach
     * pairs with it. Touch interception is cleared and touches are re-enabled so the modal reacts
     * to input.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalEventBus.get().register(this);
        getNavManager().clearTouchInterceptListeners();
        getNavManager().setDisableTouchEvents(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.get().unregister(this);
    }

    public void setupViews() {

        if ( isTourneyWin() ) {

            setTourneyWin();

        } else {

            setEndGame(mPlayerWin);

        }
    }

    /**
     * Tournament-win layout: background image, cup header in place of the like icon, the
     * tournament container, and the share and continue controls.
     */
    private void setTourneyWin() {

        // If the background image could not be loaded, the containers first receive the standard
        // modal body and row drawables.
        boolean backgroundImageLoaded = setBackgroundImage();
        if ( !backgroundImageLoaded ) {
            mContainerBottom.setBackgroundResource(R.drawable.bg_modal_body);
            mContainerTop.setBackgroundResource(R.drawable.bg_modal_row);
        }

        mImageCenter.setVisibility(View.GONE);
        mContainerWonTournament.setVisibility(View.VISIBLE);
        mContainerWon.setVisibility(View.GONE);
        mContainerLost.setVisibility(View.GONE);

        mContainerBottom.setBackgroundColor(getResources().getColor(R.color.transparrent));
        mContainerTop.setBackgroundColor(getResources().getColor(R.color.transparrent));


        if ( mImageHeader != null ) mImageHeader.setVisibility(View.GONE);

        View headerCup = findViewById(R.id.imgHeaderCup);
        if ( headerCup != null ) headerCup.setVisibility(View.VISIBLE);

        mViewSepparator.setBackgroundColor(getResources().getColor(R.color.dark_separator));

        // The header drawables are swapped only under this flag, and only for header views that
        // exist in the layout.
        if ( Config.enabled(FeatureDef.FT_GUI_WIN_SHARE_HEADER) ) {
            View headerCenter = findViewById(R.id.headerCenter);
            if ( headerCenter != null ) headerCenter.setBackgroundResource(R.drawable.bg_modal_header_wt);
            View headerBackGround = findViewById(R.id.headerBackGround);
            if ( headerBackGround != null ) headerBackGround.setBackgroundResource(R.drawable.bg_modal_header_wt_straight);
        }

        showContinue();
    }


    /**
     * This does anything only when StoryHandler allows an explicit story. In that case it hides
     * the close and Facebook buttons and shows Continue and the checkbox.
     */
    private void showContinue() {

        if ( StoryHandler.canPublishExplicitStory(getNavManager() ) ) {

            long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getActivity());

            findViewById(R.id.btnClose).setVisibility(View.GONE);
            btnFacebook.setVisibility(View.GONE);
            btnContinue.setVisibility(View.VISIBLE);

            if ( checkShare != null ) {
                checkShare.setVisibility(View.VISIBLE);
                // The checkbox starts checked unless it was unchecked within the last day.
                // Unchecking stores the current time and checking stores 0. For example, unchecked
                // 3 hours ago starts unchecked, while unchecked 30 hours ago, or last checked
                // (stored 0), starts checked.
                checkShare.setChecked(  System.currentTimeMillis() - lastUnchecked > TimeUnit.DAYS.toMillis(1) );
                checkShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        StoryHandler.setSharingCbUncheckTs(getActivity(), isChecked ? 0 : System.currentTimeMillis());
                    }
                });
            }

        }
    }

    /**
     * Returns true unless decoding the tournament background runs out of memory. In that case the
     * error is logged as a non-fatal exception, the image view is hidden and false is returned.
     * With the rounded-corners flag on, no image is set but the result is still true.
     */
    private boolean setBackgroundImage() {

        boolean loaded = false;

        try {

            if ( !Config.enabled(FeatureDef.FT_GUI_WIN_SHARE_ROUND_CORNERS)) {

                mBackgroundImageSharp.setImageResource(R.drawable.bg_share_won_tourney);
                mBackgroundImageSharp.setVisibility(View.VISIBLE);
            }
            loaded = true;
        } catch (OutOfMemoryError err) {
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("OutOfMemoryError " + err.getMessage()));
            mBackgroundImageSharp.setVisibility(View.GONE);
        }
        return loaded;
    }




    /**
     * A win shows the won container with a like header. A loss shows the lost container with an
     * unlike header and calls showContinue, so the share checkbox appears only for losses and
     * tournament wins. Both paths use the standard modal drawables and hide the background and
     * center images.
     */
    private void setEndGame(boolean win) {

        if ( win ) {
            mContainerWon.setVisibility(View.VISIBLE);
            if ( mImageHeader != null ) mImageHeader.setImageResource(R.drawable.ic_like);
        } else {
            mContainerLost.setVisibility(View.VISIBLE);
            showContinue();
            if ( mImageHeader != null ) mImageHeader.setImageResource(R.drawable.ic_unlike);
        }

        mContainerBottom.setBackgroundResource(R.drawable.bg_modal_body);
        mContainerTop.setBackgroundResource(R.drawable.bg_modal_row);
        mBackgroundImageSharp.setVisibility(View.GONE);
        mImageCenter.setVisibility(View.GONE);
        mViewSepparator.setBackgroundColor(getResources().getColor(R.color.dark_separator));

    }

    /**
     * Otto delivers each FacebookPostEvent here while the fragment is registered, and the gesture
     * is passed on to the base class's onFacebookPost overload.
     */
    @Subscribe
    public void onFacebookPost(final FacebookPostEvent fpe) {
        onFacebookPost(fpe.getGesture());
    }








    /**
     * Sends the share action to both analytics sinks with round, result and label. Any exception
     * is logged as a non-fatal report instead of being thrown.
     */
    @Override
    protected void trackEvent(final EventDefinitions.ActionShare actionShare, final EventDefinitions.LabelShare label) {
        try {
            AnalyticsHelper.logEvent("EV_SHARE" , AnalyticsHelper.getSharingParams(roundNumber, mPlayerWin, label.name()));
            GoogleAnalyticsHandler.trackShareEndGame(roundNumber, actionShare, label);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }


    /**
     * While Continue is visible, back is consumed and does nothing, which leaves Continue to close
     * the modal.
     */
    @Override
    public boolean onBackPressed() {

        if ( btnContinue != null && btnContinue.getVisibility() == View.VISIBLE ) return true;
        else return super.onBackPressed();
    }

    @Override
    public String getScreenName() {
        return "Sharing Screen round " + roundNumber + " win " + mPlayerWin;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * The tournament-win text is the default. A loss uses the lost text, and a win in any round
     * other than 3 uses the won text. A null hashtag becomes empty, so the result is the message,
     * two spaces, then the universal link. For example, a loss with "#tag" gives the lost text, "
     * #tag ", then the link.
     */
    @Override
    protected String getSharingMessage(String hashTag) {
        if ( hashTag == null ) hashTag = "";
        String message =  getString(R.string.sharing_text_won_tourney);
        if ( ! mPlayerWin ) {
            message = getString(R.string.sharing_text_lost);
        } else if ( roundNumber != 3 ){
            message = getString(R.string.sharing_text_won);
        }

        return  message + " " + hashTag + " " + getString(R.string.share_link_universal);
    }




}
