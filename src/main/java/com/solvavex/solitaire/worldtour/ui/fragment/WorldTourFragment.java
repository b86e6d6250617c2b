/*
 * Shows the world tour map as a segmented list of map slices and lets the player pick a city.
 * onActivityCreated builds the image provider, both adapters and the LayeredMapController, and
 * keeps the list and close button hidden. Facebook-connected players first upload unsynced city
 * progress and merge the server reply; all others go straight to onSyncFinished. Both paths reach
 * onCountryDataFinished, which either waits for more country archives or builds the slices and
 * hands them to the controller. The fragment is registered on the global event bus from
 * onActivityCreated until onDetach, and bus events drive the sliding loading banner and the end of
 * prefetching.
 */
package com.solvavex.solitaire.worldtour.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.async.IOnFinish;
import com.solvavex.bitmap.util.ImageProvider;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.ui.anim.AnimationHelperCompat;
import com.solvavex.solitaire.ui.views.WorldTourAnimationFragment;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.event.CountryDataEvent;
import com.solvavex.solitaire.worldtour.event.EndPrefetch;
import com.solvavex.solitaire.worldtour.event.LoadingMapSlicesEvent;
import com.solvavex.solitaire.worldtour.event.StartPrefetch;
import com.solvavex.solitaire.worldtour.listcontroller.IMapController;
import com.solvavex.solitaire.worldtour.listcontroller.LayeredMapController;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.FileSlice;
import com.solvavex.solitaire.worldtour.model.ResourceSlice;
import com.solvavex.solitaire.worldtour.model.Slice;
import com.solvavex.solitaire.worldtour.model.WorldTourPlayerInfo;
import com.solvavex.solitaire.worldtour.ui.adapter.CityAdapter;
import com.solvavex.solitaire.worldtour.ui.adapter.SliceAdapter;
import com.solvavex.solitaire.worldtour.ui.view.map.SegmentedListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.core.utils.Notifier;
import net.zenvevik.evo.drawer.annotations.Debug;

public class WorldTourFragment extends WorldTourAnimationFragment {

    /**
     * Used only when a Facebook login call is still pending and no user id exists yet: after 8000
     * ms the id is checked once more.
     */
    public static final long TIMEOUT_WAIT_WEB_SYNC_MS = 8 * 1000;

    /**
     * Scales the screen width for both image provider dimensions, so at 1.0 the provider is given
     * a square of full screen width in pixels.
     */
    public static final float WIDTH_FACTOR = 1.0f;

    /**
     * Cast to SegmentedListView when the controller is built; while it is INVISIBLE, onEnd treats
     * the next prefetch end as the first reveal.
     */
    private AdapterView listView;

    private IMapController<Slice> controller;

    private SliceAdapter sliceAdapter;
    private CityAdapter cityAdapter;

    /**
     * Player info taken from the WorldTour in onActivityCreated; the server reply is merged into
     * it in makeSyncRequest.
     */
    private WorldTourPlayerInfo wtPlayerInfo;

    private View btnClose;

    private View containerLoading;

    private TextView txtLoading;

    private ImageProvider imageProvider;

    private WorldTour worldTour;

    /**
     * Set by the first EndPrefetch, so setCanFinishAnimation can still finish the entry animation
     * if that permission arrives after loading has ended.
     */
    private boolean finishedLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_world_tour;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here so it already exists when onActivityCreated builds the controller around
        // it.
        listView = (AdapterView) findViewById(R.id.listView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister in onDetach; the @Subscribe methods below receive events only
        // while registered.
        GlobalEventBus.get().register(this);

        btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        containerLoading = findViewById(R.id.container_loading);
        txtLoading = (TextView) findViewById(R.id.txtLoading);
        worldTour = getNavManager().getWorldTour();
        // Progress is refreshed before the player info is read, so the adapters and controller
        // start from current data.
        worldTour.refreshProgress();
        wtPlayerInfo = worldTour.getPlayerInfo();
        imageProvider = new ImageProvider(getActivity(), (int) (getResources().getDisplayMetrics().widthPixels * WIDTH_FACTOR),
                (int) (getResources().getDisplayMetrics().widthPixels * WIDTH_FACTOR));

        sliceAdapter = new SliceAdapter(getActivity(), worldTour, imageProvider, cityClickListener);
        cityAdapter = new CityAdapter(getActivity(), cityClickListener);

        wtPlayerInfo = worldTour.getPlayerInfo();
        // List and close button stay hidden until finishLoadingAnimation reveals them.
        listView.setVisibility(View.INVISIBLE);
        btnClose.setVisibility(View.INVISIBLE);
        controller = new LayeredMapController((SegmentedListView) listView, sliceAdapter, cityAdapter, getNavManager().getWorldTour());

        if (getNavManager().getAppUser().isFacebookConnected()) {
            // A login is still in flight and has no user id yet: after the timeout the sync runs
            // if an id has appeared; otherwise an error toast is shown and the fragment is left.
            if (ApiHelper.isMethodPending(ApiHelper.ApiMethod.FacebookLogin) && TextUtils.isEmpty(getNavManager().getAppUser().getUserId())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay, and getNavManager
                        // and getString need it attached.
                        if (getActivity() == null || !isAdded())
                            return;

                        if (!TextUtils.isEmpty(getNavManager().getAppUser().getUserId())) {
                            makeSyncRequest();
                        } else {
                            finishWithError(R.string.wt_error_try_again);
                        }
                    }
                }, TIMEOUT_WAIT_WEB_SYNC_MS);
            } else {
                makeSyncRequest();
            }
        } else {
            // Without Facebook there is no server sync, and only local progress is used.
            onSyncFinished();
        }
    }

    /**
     * Shows the message as a toast and then leaves the map through the normal back handling.
     */
    private void finishWithError(int resId) {
        Notifier.toast(getNavManager(), getString(resId));
        onBackPressed();
    }

    /**
     * Debug action: stores one star for city 135 with a last argument of 0, unlike the 1 that
     * makeSyncRequest passes after a successful sync.
     */
    @Debug.Action
    public void setLastCity() {
        List<CityInfo> cityInfos = new ArrayList<>();
        CityInfo cityInfo = new CityInfo();
        cityInfo.id = 135;
        cityInfo.stars = 1;
        cityInfos.add(cityInfo);

        getNavManager().getWorldTour().getDbHelper().updateProgress(cityInfos, getNavManager().getAppUser().getFacebookId(), 0);
    }

    @Debug.Action
    public void setLyon() {
        List<CityInfo> cityInfos = new ArrayList<>();
        CityInfo cityInfo = new CityInfo();
        cityInfo.id = 23;
        cityInfo.stars = 1;
        cityInfos.add(cityInfo);

        getNavManager().getWorldTour().getDbHelper().updateProgress(cityInfos, getNavManager().getAppUser().getFacebookId(), 0);
    }

    @Debug.Action
    public void setFrankfurt() {
        List<CityInfo> cityInfos = new ArrayList<>();
        CityInfo cityInfo = new CityInfo();
        cityInfo.id = 84;
        cityInfo.stars = 1;
        cityInfos.add(cityInfo);

        getNavManager().getWorldTour().getDbHelper().updateProgress(cityInfos, getNavManager().getAppUser().getFacebookId(), 0);
    }

    @Debug.Action
    public void testCityProgress() {
        List<CityInfo> cityInfos = new ArrayList<>();
        CityInfo cityInfo = new CityInfo();
        cityInfo.id = 2;
        cityInfo.stars = 1;
        cityInfos.add(cityInfo);
        getNavManager().getWorldTour().getDbHelper().updateProgress(cityInfos, getNavManager().getAppUser().getFacebookId(), 0);
        // Same single-city write as the actions above, followed by onTourneyWin with the arguments
        // shown.
        getNavManager().getWorldTour().onTourneyWin(5, 2);
    }

    /**
     * Because && binds tighter than ||, a city opens if it is available, or if the previous id is
     * available and the player's level equals this city's id. Example: at level 24 with city 23
     * available, tapping city 24 opens it even though 24 itself is not yet available.
     */
    IOnFinish<CityInfo> cityClickListener = new IOnFinish<CityInfo>() {
        @Override
        public void onFinish(CityInfo cityInfo) {
            Logger.d("on click city " + cityInfo);
            boolean cityAvailable = worldTour.isCityAvailable(cityInfo.id);
            boolean previousCityAvailable = worldTour.isCityAvailable(cityInfo.id-1);
            if (cityAvailable || previousCityAvailable && worldTour.getPlayerInfo().getUserLevel().equals(cityInfo.id)) {
                // Selects the city and then asks the navigation layer, through the bus, to start
                // the tourney flow.
                getNavManager().setWorldTour(cityInfo.id);
                GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.tourney_flow));
            }
        }
    };

    protected void makeSyncRequest() {
        User user = new User(getActivity());
        String facebookId = user.getFacebookId();
        // Progress is refreshed first only when both Facebook ids are non-empty and differ, so the
        // unsynced records read below follow the refreshed state.
        if (!TextUtils.isEmpty(worldTour.getPlayerInfo().getFacebookId()) && !TextUtils.isEmpty(facebookId)) {
            if (!worldTour.getPlayerInfo().getFacebookId().equals(facebookId)) {
                worldTour.refreshProgress();
            }
        }

        // This fresh object only holds the unsynced cities that the DB helper loads for the
        // current Facebook id.
        WorldTourPlayerInfo playerInfo = new WorldTourPlayerInfo();
        worldTour.getDbHelper().getAllCityInfosNotSynced(getNavManager().getAppUser().getFacebookId(), playerInfo);
        Logger.d("unsynced " + playerInfo.getCityMap());
        final Collection<CityInfo> progressList = (playerInfo.getCityMap().values());
        // Sends the unsynced cities together with the current level; the callback receives null
        // when the request fails.
        getNavManager().getWorldTour().getApiHelper().makeProgressRequest(progressList, worldTour.getPlayerInfo().getUserLevel(), getActivity(), new IOnFinish<WorldTourPlayerInfo>() {
            @Override
            public void onFinish(WorldTourPlayerInfo updatedWorldTour) {
                // A failed sync still opens the map from local data.
                if (updatedWorldTour == null) {
                    Logger.d("wt progress sync failed ");
                    onSyncFinished();
                } else {
                    // Each field takes the larger of server and local values, so a merge never
                    // lowers progress; a server level of 12 against a local 15 keeps 15.
                    wtPlayerInfo.setUserLevel(Math.max(updatedWorldTour.getUserLevel(), wtPlayerInfo.getUserLevel()));
                    wtPlayerInfo.setMaxLevel(Math.max(updatedWorldTour.getMaxLevel(), wtPlayerInfo.getMaxLevel()));
                    wtPlayerInfo.setMaxArchives(Math.max(updatedWorldTour.getMaxArchives(), wtPlayerInfo.getMaxArchives()));
                    // The cities changed by applying the server map, plus those just uploaded, are
                    // written in one batch with flag 1; the write is skipped when both are empty.
                    List<CityInfo> extra = worldTour.getPlayerInfo().applyProgress(updatedWorldTour.getCityMap());
                    extra.addAll(progressList);
                    if (extra.size() > 0) {
                        getNavManager().getWorldTour().getDbHelper().updateProgress(extra, getNavManager().getAppUser().getFacebookId(), 1);
                    }
                    onSyncFinished();
                }
            }
        });
    }

    protected void onSyncFinished() {
        worldTour.checkPersistence();
        // Calls the bus handler directly with a null mock, so sync completion and a later
        // CountryDataEvent follow the same path.
        onCountryDataFinished(new CountryDataEvent(this, null));
    }

    /**
     * When the tour is not up to date, the level divided by 15 (integer division) is compared with
     * the available countries. An odd count needs a margin of 0 and an even count needs 2.
     * Example: at level 40 (40/15 = 2), 3 countries pass (1 ≥ 0), 4 countries pass (2 ≥ 2) and 2
     * countries fail (0 ≥ 2 is false).
     */
    protected boolean hasEnoughCountries() {
        int availableCountries = worldTour.getArchiveHandler().getAvailableCountries();
        Logger.d("availableCountries " + availableCountries + " user level " + wtPlayerInfo.getUserLevel());
        boolean hasEnoughCountries;
        if (worldTour.upToDate()) {
            hasEnoughCountries = true;
        } else {
            if (worldTour.getArchiveHandler().getAvailableCountries() % 2 == 1) {
                hasEnoughCountries = availableCountries - wtPlayerInfo.getUserLevel() / 15 >= 0;
            } else {
                hasEnoughCountries = availableCountries - wtPlayerInfo.getUserLevel() / 15 >= 2;
            }
        }
        return hasEnoughCountries;
    }

    /**
     * The UI changes are posted through runOnUiThread. Direction 1 slides the banner in from the
     * top; any other value slides it in from the bottom.
     */
    @Subscribe
    public void onLoadingMapSlices(final LoadingMapSlicesEvent event) {
        if (event.isLoading()) {
            getNavManager().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int i = event.getDirection() == 1 ? Gravity.TOP : Gravity.BOTTOM;
                    animateLoadingFrom(i, event.getMessageId());
                }
            });
        } else {
            getNavManager().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                }
            });
        }
    }

    private void hideLoadingView() {
        // The slide-out runs only when the banner is showing; the visibility is then set at once
        // in either case.
        if (containerLoading.getVisibility() == View.VISIBLE) {
            animateLoadingHide();
        }
        containerLoading.setVisibility(View.INVISIBLE);
    }

    private void animateLoadingHide() {
        // Reads the gravity that animateLoadingFrom stored, so the banner leaves by the edge it
        // came in from.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerLoading.getLayoutParams();
        int gravity = lp.gravity;
        Animation anim = AnimationUtils.loadAnimation(getActivity(), gravity == Gravity.TOP ? R.anim.slide_out_top : R.anim.slide_out_bottom);
        containerLoading.setAnimation(anim);
        anim.setAnimationListener(new AnimationHelperCompat.AnimationCompleteListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                containerLoading.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    private void animateLoadingFrom(final int gravity, int messageResId) {
        // The banner is hidden while its gravity and text change, so it never shows at the old
        // edge.
        containerLoading.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerLoading.getLayoutParams();
        lp.gravity = gravity;

        txtLoading.setText(messageResId);

        containerLoading.invalidate();

        // Waits for the next layout pass so the new gravity is applied before the slide-in starts.
        // The listener removes itself on its first call, so it runs once, using the method name
        // available on the running API level.
        containerLoading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    containerLoading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    containerLoading.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                containerLoading.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), gravity == Gravity.TOP ? R.anim.slide_in_top : R.anim.slide_in_bottom);
                containerLoading.setAnimation(anim);
                anim.start();
            }
        });
    }

    @Subscribe
    public void onCountryDataFinished(CountryDataEvent event) {
        Logger.d("onCountryDataFinished " + event.getMock());
        // Bus events and the sync callback can arrive after the fragment has been detached.
        if (getActivity() == null || !isAdded()) {
            Logger.d("not attached, returning");
            return;
        }

        // Too few countries: the archive handler is asked to check its queue, and the list is
        // built only on a later call.
        if (!hasEnoughCountries()) {
            Logger.d("not enough countries loaded yet ");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    worldTour.getArchiveHandler().checkQueue();
                }
            });
        } else {
            CityInfo maxCity = worldTour.getMaxCity();
            if (maxCity != null) {
                // Clamps the level to the highest known city; with a max city id of 60, a level of
                // 75 becomes 60.
                worldTour.getPlayerInfo().setUserLevel(Math.min(maxCity.getId(), worldTour.getPlayerInfo().getUserLevel()));
            }
            List<Slice> sliceList = new ArrayList<>();
            worldTour.refreshProgress();
            int maxSlices = worldTour.getArchiveHandler().getAvailableSlices();
            // Slices come in pairs per country, so an odd count is rounded down (7 becomes 6);
            // fewer than 2 leaves the map.
            maxSlices -= (maxSlices % 2);//make sure we round to even
            if (maxSlices < 2) {
                onBackPressed();
            } else {
                initWithFileSlices(sliceList, maxSlices);
                controller.setData(sliceList);
                controller.initList(worldTour.getCurrentSliceIndex());
            }
        }
    }

    /**
     * Builds slice1..sliceN. The zone alternates through 2 - (i % 2), giving 1, 2, 1, 2, and the
     * country rises after each even i, so slices 1–2 are country 1 and 3–4 are country 2. Each
     * slice is inserted at index 0, so sliceN comes first and slice1 last.
     */
    protected void initWithFileSlices(List<Slice> sliceList, int maxSlices) {
        String[] prefetchParams = new String[maxSlices];
        for (int i = 1, country = 1; i <= maxSlices; i++) {
            String name = "slice" + i;
            FileSlice slice = new FileSlice(name, getActivity());
            List<CityInfo> citiesList = getNavManager().getWorldTour().getCitiesForZone(2 - (i % 2), country);
            CityInfo[] cities = citiesList.toArray(new CityInfo[citiesList.size()]);
            slice.setCities(cities);
            slice.setUserLevel(wtPlayerInfo.getUserLevel());
            sliceList.add(0, slice);
            prefetchParams[maxSlices - i] = slice.getPath(getActivity());
            country += ((i - 1) % 2);
        }
    }

    /**
     * Uses the same pairing and reversed order as the file variant, but takes drawables named
     * slice1..sliceN. It throws if a drawable is missing, then posts StartPrefetch with the
     * resource ids in list order.
     */
    protected void initWithResourceSlices(List<Slice> sliceList, int maxSlices) {
        Integer[] prefetchParams = new Integer[maxSlices];
        for (int i = 1, country = 1; i <= maxSlices; i++) {
            String name = "slice" + i;
            int resId = getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
            if (resId <= 0)
                throw new RuntimeException("error getting resId for " + name);
            ResourceSlice slice = new ResourceSlice(name, resId);

            List<CityInfo> citiesList = getNavManager().getWorldTour().getCitiesForZone(2 - (i % 2), country);
            CityInfo[] cities = citiesList.toArray(new CityInfo[citiesList.size()]);
            slice.setCities(cities);
            slice.setUserLevel(wtPlayerInfo.getUserLevel());
            sliceList.add(0, slice);
            prefetchParams[maxSlices - i] = slice.getResId();
            country += ((i - 1) % 2);
        }
        GlobalEventBus.get().post(new StartPrefetch(this).setParams(prefetchParams));
    }

    /**
     * Keeps the adapter in its loading state until EndPrefetch arrives.
     */
    @Subscribe
    public void onStart(StartPrefetch event) {
        sliceAdapter.setLoading(true);
    }

    @Subscribe
    public void onEnd(EndPrefetch event) {
        // The first end, while the list is still INVISIBLE, shows the list through the controller
        // and finishes the animation if allowed; later ends only unlock scrolling.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sliceAdapter.setLoading(false);
                if (listView.getVisibility() == View.INVISIBLE) {
                    finishedLoading = true;
                    controller.showList();
                    if (canFinishAnimation()) {
                        finishLoadingAnimation();
                    }
                } else {
                    controller.unlockScroll();
                }
            }
        });
    }

    @Override
    protected void setCanFinishAnimation(boolean can) {
        super.setCanFinishAnimation(can);
        if (can && finishedLoading) {
            finishLoadingAnimation();
        }
    }

    @Override
    public void finishLoadingAnimation() {
        super.finishLoadingAnimation();
        // On the first world tour visit the flag is cleared and the tutorial opens instead of
        // revealing the list.
        if (getNavManager().getTourneyHelper().isWorldTourFtue()) {
            getNavManager().getTourneyHelper().setWorldTourFtue(false);
            navigationEvent(NavDef.Event.tutorial_world_tour);
        } else {
            listView.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        // Clears the image cache, releases the controller and leaves the bus; an exception from
        // unregister is swallowed so detach always completes.
        super.onDetach();
        imageProvider.clearCache();
        controller.onDestroy();
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Converts the level's country array into a list position. Because the list is reversed with
     * two slices per country, higher countries sit nearer index 0; the result is clamped to the
     * range 0 to count - 1. Example: with 10 items and a result of {2, 1}, (5 - 1) * 2 - 1 = 7.
     */
    protected void goToMyCurrentCity() {
        int userLevel = wtPlayerInfo.getUserLevel();
        int[] result = getNavManager().getWorldTour().getCountryForUserLevel(userLevel);
        if (result != null) {
            int maxItems = sliceAdapter.getCount();
            int goToItem = Math.min(maxItems - 1, Math.max(0, (maxItems / 2 - (result[0] - 1)) * 2 - result[1]));
            listView.setSelection(goToItem);
        }
    }
}
