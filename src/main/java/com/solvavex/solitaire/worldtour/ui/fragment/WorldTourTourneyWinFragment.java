/*
 * Shows the screen after a World Tour tourney win and decides where its main button leads.
 * onViewCreated binds the views and loads the player's avatar. When the city index is positive, it
 * also fills in the round's stars, the hint and the names of the current and next city.
 * onActivityCreated runs after onViewCreated and reads the button fields bound there. Its button
 * starts the next city's tourney only when that city is available, current and the last unlocked;
 * otherwise it becomes a back-to-map button. goToMap, also reached through onClose, resets
 * navigation and posts the World Tour flow event.
 */
package com.solvavex.solitaire.worldtour.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.solvavex.solitaire.ui.views.AutoResizeTextView;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.ui.view.StarsHelper;

public class WorldTourTourneyWinFragment extends AnalyticsFragment {
    private TextView btnNewTourney;
    private TextView txtNext;
    private TextView txtNextCity;
    private View btnClose;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_world_tour_tourney_win;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btnClose = findViewById(R.id.btnClose);
        // findViewById can return null, so the close listener is only attached when the view
        // exists.
        if (null != btnClose)
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        btnNewTourney = (TextView) findViewById(R.id.btnPlayNextCity);
        txtNext = (TextView) findViewById(R.id.txtNext);
        txtNextCity = (TextView) findViewById(R.id.txtNextCityName);
        ImageView playerImage = findViewById(R.id.imgPlayer, ImageView.class);
        if (null != playerImage) {
            // The avatar is only loaded for Facebook-connected users; otherwise the image view is
            // left untouched.
            if (getNavManager().getAppUser().isFacebookConnected())
                AvatarHelper.getHandler(getNavManager().getAppUser(), getNavManager(), IAvatar.ProfileSize.large).load(playerImage, null);
        }
        AutoResizeTextView nextCityName = (AutoResizeTextView) findViewById(R.id.txtNextCityName);
        int currenCity = getCityIndexWT();
        // An index of zero or below skips all city-specific setup, so stars, hint and both city
        // names keep their layout state.
        if (currenCity > 0) {
            View goldStarsContainer = findViewById(R.id.goldStarsContainer);
            int round = getNavManager().getCurrentTourney().getRound();
            // The star count is derived from the current tourney's round.
            StarsHelper.setNumberOfStars(round, goldStarsContainer, getNavManager().getCurrentTourney());
            TextView hint = (TextView) findViewById(R.id.txt_wt_hint);
            hint.setVisibility(View.VISIBLE);
            TextView txtCityName = (TextView) findViewById(R.id.mainMenuPlayTv);
            CityInfo cityInfo = getNavManager().getWorldTour().getCityForId(currenCity);
            // getCityForId can return null; the label is then hidden instead of filled.
            if (cityInfo != null) {
                txtCityName.setText(cityInfo.name);
            } else {
                txtCityName.setVisibility(View.INVISIBLE);
            }
            // The next city is looked up as id plus one, for example city 4 after city 3, and its
            // label is hidden when no city is returned.
            CityInfo nextCityInfo = getNavManager().getWorldTour().getCityForId(currenCity + 1);
            if (nextCityInfo != null) {
                nextCityName.setText(nextCityInfo.name);
            } else {
                nextCityName.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WorldTour worldTour = getNavManager().getWorldTour();
        if (btnNewTourney != null) {
            // All three checks use the next id; with current city 3, city 4 must be available,
            // current and equal to the last unlocked id before the button starts its tourney.
            if (worldTour.isCityAvailable(getCityIndexWT() + 1) && worldTour.isCurrentCity(getCityIndexWT() + 1)
                    && worldTour.getLastUnlockedCityId() == getCityIndexWT() + 1) {
                btnNewTourney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The next city is set on the nav manager before tourney_start is posted.
                        getNavManager().setWorldTour(getCityIndexWT() + 1);
                        GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.tourney_start));
                    }
                });
                // Any exception while building the progress event, such as a null city, is logged
                // through AnalyticsHelper so the button setup still completes.
                try {
                    Integer index = getNavManager().getWorldTour().getCityForId(getCityIndexWT()).getCountryIndex();
                    // Concatenating with an empty string turns a null country name into the text
                    // "null" rather than failing; the event value is the current city index.
                    GoogleAnalyticsHandler.track(EventDefinitions.Category.world_tour, "progress", "" + getNavManager().getWorldTour().getCountryName(index), getCityIndexWT());
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }
            } else {
                // In the fallback branch the button is relabelled for the map and both next-city
                // labels are hidden.
                btnNewTourney.setText(getString(R.string.wt_back_to_map));
                txtNext.setVisibility(View.INVISIBLE);
                txtNextCity.setVisibility(View.INVISIBLE);
                btnNewTourney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMap();
                    }
                });
            }
        }
    }

    private void goToMap() {
        // The World Tour is set back to the current city and both the navigation and its stack are
        // cleared before the map flow is posted.
        getNavManager().setWorldTour(getCityIndexWT());
        getNavManager().getNavigation().clearAll();
        getNavManager().getNavigation().getStack().clear();
        Bundle b = new Bundle();
        b.putInt("topMargin", -1);
        b.putInt("leftMargin", -1);
        b.putInt("iconSize", -1);
        // Arguments are placed on the shared tourney_flow_wt constant before the event is posted,
        // with margins and icon size each set to -1.
        NavDef.Event.tourney_flow_wt.setArgs(b);
        GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.tourney_flow_wt));
    }

    @Override
    public String getScreenName() {
        return "World Tour Tourney Win";
    }

    @Override
    protected void onClose() {
        goToMap();
    }

}
