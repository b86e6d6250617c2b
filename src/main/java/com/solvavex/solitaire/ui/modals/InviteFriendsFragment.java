/*
 * Shows a modal that loads the user's invitable Facebook friends, splits them into pages of forty
 * in a ViewPager and lets the user invite a selection. The list comes from saved params or from a
 * Graph request. parseResponse turns the reply into SelectableFriend objects, and onData installs
 * a PageAdapter whose FriendListFragment pages report selection and visibility back over the
 * global event bus. Counts and the invite set are rebuilt from the pages that are currently
 * visible. The main button invites the selected uids, then drops them from the list and rebuilds
 * the pages; with nothing selected it may publish a story and then closes.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.AppInvitesFinishedEvent;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.events.VisibilityChangedEvent;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;
import com.solvavex.solitaire.social.facebook.InviteFriendsCache;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsFragment extends AnalyticsFragment {
    public static final LocalizedStringDimension TEXT_TITLE = new LocalizedStringDimension(
            DimensionId.text_invite_friends_title);

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);
        // Reads the same "data" key that onSaveInstanceState writes; with a list present,
        // onActivityCreated skips the Graph request and calls onData directly.
        if (params.containsKey("data")) {
            data = params.getParcelableArrayList("data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }

    TextView txtTitle;
    ViewPager pager;
    ImageView imgLoading;
    View containerLoading;

    Button btnGet;
    TextView txtSelected;
    CheckBox checkSelectAll;
    CheckBox checkShare;

    SeekBar seekBar;

    ImageView imgArrowLeft;
    ImageView imgArrowRight;

    TextView txtMessage;

    ImageView imgBulletLeft;
    ImageView imgBulletRight;
    ImageView imgBulletCenter;

    View bulletContainer;
    private View bodyContainer;

    private ArrayList<SelectableFriend> data;
    /**
     * Keyed by page position. A page that reports itself hidden is stored as null rather than
     * removed, so every reader must skip null values.
     */
    HashMap<Integer, FriendListFragment> visibleLists = new HashMap<>();

    /**
     * Friends per page. For example, 95 friends give three pages holding 40, 40 and 15.
     */
    private final int chunkSize = 40;
    /**
     * Set when the first request could not be made and permissions are missing;
     * onUserDetailsChanged then retries once a token carries the required permissions.
     */
    private boolean waitingPermission;
    /**
     * True while a story publish or the app invite dialog is in flight; onFacebookPost closes the
     * modal only then, and shareAndClose will not start a second publish.
     */
    private boolean mPendingOgPost = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the @Subscribe handlers below receive events
        // for the whole fragment lifetime.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failing unregister is logged rather than thrown, so destruction still completes.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    @Override
    public String getScreenName() {
        return "Invite Friends";
    }

    @Subscribe
    public void onAppInvitesFinished(AppInvitesFinishedEvent event) {
        // A finished app invite is handled like a finished post. The modal therefore closes only
        // when mPendingOgPost is set, which onActivityCreated does when it shows the invite
        // dialog.
        onFacebookPost(null);
    }

    @Subscribe
    public void onSelectionChange(SelectionEvent e) {
        // Events posted by this fragment's own select-all box are ignored here; only changes
        // reported by the pages trigger a recount.
        if (e.sender instanceof FriendListFragment) {
            updateSelectCount();
        }
    }

    @Subscribe
    public void onListVisibilityChanged(VisibilityChangedEvent e) {
        if (e.sender instanceof FriendListFragment) {
            FriendListFragment listFragment = (FriendListFragment) e.sender;
            // Stores null instead of removing the entry, which is why getCurrentSelected skips
            // nulls.
            visibleLists.put(listFragment.getPosition(), e.isVisible() ? listFragment : null);
        }
    }


    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent ev) {
        // requestData needs the nav manager, so nothing is done without one.
        if (getNavManager() == null) {
            return;
        }
        // Reacts only to FacebookHelper while a retry is pending. The flag is cleared before
        // requesting, so a later event cannot start a second request.
        if (ev.sender instanceof FacebookHelper && waitingPermission) {
            AccessToken currentToken = AccessToken.getCurrentAccessToken();
            if (currentToken != null && FacebookHelper.hasRequiredPermissions(
                    currentToken.getPermissions())) {
                waitingPermission = false;
                requestData();
            }
        }
    }

    /**
     * At most three indicator dots, filled in left, center, right order in onViewCreated.
     */
    private ImageView[] bullets = new ImageView[3];

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon)).setText(
                R.string.invite_friends_modal_title);
        ((TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon)).setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 20);
        btnGet = findViewById(R.id.btnGet, Button.class);
        txtTitle = findViewById(R.id.txtTitle, TextView.class);
        txtSelected = findViewById(R.id.txtSelected, TextView.class);
        bodyContainer = findViewById(R.id.bodyContainer);
        // Time the share box was last unchecked; a stored 0 means it was last left checked.
        long lastUnchecked = StoryHandler.getSharingCbUncheckTs(getNavManager());
        checkShare = findViewById(R.id.unCheckShareOnFb, CheckBox.class);
        if (!StoryHandler.canPublishExplicitStory(getNavManager()) && checkShare != null) {
            checkShare.setVisibility(View.GONE);
        }
        // The box starts checked only if more than a day has passed since it was last unchecked.
        // If it was unchecked two hours ago it starts unchecked, and a stored 0 always gives
        // checked.
        checkShare.setChecked(System.currentTimeMillis() - lastUnchecked
                > TimeUnit.DAYS.toMillis(1L));
        checkShare.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Storing 0 on check makes the next opening treat the last uncheck as long
                        // ago.
                        StoryHandler.setSharingCbUncheckTs(getActivity(),
                                isChecked ? 0 : System.currentTimeMillis());
                    }
                });
        checkSelectAll = findViewById(R.id.checkSelectAll, CheckBox.class);
        checkSelectAll.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean b) {
                        // Broadcasts the select-all state on the bus. onSelectionChange skips this
                        // event because its sender is this fragment, so the count waits for events
                        // from the pages.
                        GlobalEventBus.get().post(new SelectionEvent(InviteFriendsFragment.this, b));
                    }
                });
        pager = findViewById(R.id.pager, ViewPager.class);

        imgLoading = findViewById(R.id.imgLoading, ImageView.class);
        if (imgLoading != null) {
            AnimationUtils.startAnimationDrawable(imgLoading);
        }

        txtMessage = findViewById(R.id.txtMessage, TextView.class);
        containerLoading = findViewById(R.id.containerLoading);

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label from updateButtonGet follows the same test: with a selection it
                // invites, otherwise it continues to shareAndClose.
                if (getCurrentSelected().size() > 0) {
                    getFreeMagic();
                } else {
                    shareAndClose();
                }
            }
        });

        bulletContainer = findViewById(R.id.bulletContainer);
        imgArrowLeft = findViewById(R.id.arrowLeft, ImageView.class);
        imgArrowRight = findViewById(R.id.arrowRight, ImageView.class);
        imgBulletLeft = findViewById(R.id.bulletLeft, ImageView.class);
        imgBulletRight = findViewById(R.id.bulletRight, ImageView.class);
        imgBulletCenter = findViewById(R.id.bulletCenter, ImageView.class);
        bullets[0] = imgBulletLeft;
        bullets[1] = imgBulletCenter;
        bullets[2] = imgBulletRight;
        seekBar = findViewById(R.id.seekBar, SeekBar.class);
        if (seekBar != null) {
            // Consuming every touch makes the seek bar display-only; its progress is driven by
            // updateSelectCount.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // Runs before any page exists, so visibleLists is empty and the label reads as continue.
        updateButtonGet();
    }

    private void shareAndClose() {
        // The story is published only when the feature is on, the box is visible and checked, and
        // no publish is pending. Closing then happens in the runnable or through onFacebookPost;
        // in every other case the modal closes at once.
        if (Config.enabled(FeatureDef.FT_OG_STORY_INVITE) && checkShare != null
                && checkShare.getVisibility() == View.VISIBLE && checkShare.isChecked()
                && !mPendingOgPost) {
            mPendingOgPost = StoryHandler.doPublishExplicitImplicitFlow(getNavManager(),
                    DimensionId.inviteFriendsOGStory,
                    new Runnable() {
                        @Override
                        public void run() {
                            onClose();
                        }
                    });
        } else {
            onClose();
        }
    }

    @Subscribe
    public void onFacebookPost(FacebookPostEvent event) {
        if (mPendingOgPost) {
            onClose();
        }
    }

    private void updateBullets(int currentPage, int maxPage) {
        //at most 3 bullets are shown
        int _maxPage = Math.min(maxPage, bullets.length - 1);
        int pageSelected = maxPage == 0 ? 0 : (int) Math.ceil((1f * currentPage / maxPage) * _maxPage);
        // Clamps both ends, so the first page always darkens the first dot and the last page
        // always darkens the last visible dot.
        pageSelected = currentPage > 0 ? pageSelected : 0;
        pageSelected = currentPage < maxPage ? pageSelected : _maxPage;

        for (int i = 0; i < bullets.length; i++) {
            // With no pages, maxPage is -1, so _maxPage is -1 and every dot is hidden; both arrows
            // become invisible as well.
            if (i > _maxPage) {
                bullets[i].setVisibility(View.GONE);
            } else {
                bullets[i].setVisibility(View.VISIBLE);
                if (i == pageSelected) {
                    bullets[i].setImageResource(R.drawable.bullet_dark);
                } else {
                    bullets[i].setImageResource(R.drawable.bullet_light);
                }
            }
        }
        // INVISIBLE rather than GONE keeps the arrows' space in the layout at either end.
        if (currentPage > 0) {
            imgArrowLeft.setVisibility(View.VISIBLE);
        } else {
            imgArrowLeft.setVisibility(View.INVISIBLE);
        }
        if (currentPage < maxPage) {
            imgArrowRight.setVisibility(View.VISIBLE);
        } else {
            imgArrowRight.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Union of the uids selected on pages currently marked visible; the set drops a uid reported
     * by two pages.
     */
    private Set<String> getCurrentSelected() {
        Set<String> selectedUids = new HashSet<String>();
        for (FriendListFragment listFragment : visibleLists.values()) {
            if (listFragment == null) {
                continue;
            }
            selectedUids.addAll(listFragment.getSelectedUids());
        }
        return selectedUids;
    }

    private void getFreeMagic() {
        Set<String> selectedUids = getCurrentSelected();
        Logger.d("size " + selectedUids.size() + " " + selectedUids);
        // Selection is re-read here, and this guard is what stops an empty invite if the list
        // changed since the click.
        if (selectedUids.size() == 0) {
            Toast.makeText(getNavManager().getApplicationContext(),
                    "No friends are selected", Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured as a final local so the asynchronous callback can report the count to
        // analytics.
        final int numInvited = selectedUids.size();
        boolean didShowDialog = false;

        AccessToken token = AccessToken.getCurrentAccessToken();
        // Without a token no dialog is attempted, didShowDialog stays false and the failure toast
        // shows.
        if (token != null) {
            didShowDialog =
                    FacebookInviteFriends.inviteRequest(getNavManager(),
                            getResources().getString(R.string.invite_friends_message),
                            selectedUids,
                            new FacebookInviteFriends.IOnFinish() {
                                @Override
                                public void onFinish(boolean success) {
                                    Logger.d("result: " + success);
                                    GoogleAnalyticsHandler.track(EventDefinitions.Category.invite_fb,
                                            EventDefinitions.ActionInvite.send.name(),
                                            EventDefinitions.LabelFriends.getNumValue(numInvited),
                                            numInvited);
                                    if (success) {
                                        List<SelectableFriend> filteredList = new ArrayList<SelectableFriend>();
                                        // The cooldown cache is keyed by friend names, matching
                                        // parseResponse, which checks isOnCooldown with each
                                        // friend's name.
                                        if (Config.enabled(FeatureDef.FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE)) {
                                            if (getNavManager() != null) {
                                                InviteFriendsCache.get(getNavManager()).onInvitedFriends(
                                                        getNameSet(selectedUids));
                                            }
                                        }

                                        // On success the invited friends are removed and the pager
                                        // rebuilt. visibleLists is cleared first so stale entries
                                        // from the old adapter's pages cannot add to the new
                                        // counts.
                                        if (data != null) {
                                            for (SelectableFriend selectableFriend : data) {
                                                if (!selectedUids.contains(selectableFriend.getUid())) {
                                                    filteredList.add(selectableFriend);
                                                }
                                            }
                                            visibleLists.clear();
                                            data = new ArrayList<SelectableFriend>(filteredList);
                                            onData(data);
                                        }
                                    }
                                }
                            });
        }
        if (!didShowDialog) {
            Toast.makeText(getNavManager().getApplicationContext(),
                    "Couldn't invite friends", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps selected uids to names through data, skipping null uids and empty names. Two invited
     * friends sharing one name yield a single entry.
     */
    private Set<String> getNameSet(Set<String> selectedUids) {
        Set<String> nameSet = new HashSet<>();
        if (data != null) {
            for (SelectableFriend selectableFriend : data) {
                for (String selectedUid : selectedUids) {
                    if (selectableFriend.getUid() != null && selectableFriend.getUid().equals(selectedUid)) {
                        if (!TextUtils.isEmpty(selectableFriend.getName())) {
                            nameSet.add(selectableFriend.getName());
                        }
                    }
                }
            }
        }
        return nameSet;
    }

    /**
     * When loaded, the controls show and the loading container hides; when not, the controls
     * become INVISIBLE to keep the layout, the loading container shows and the pager is GONE.
     */
    private void show(boolean isLoaded) {
        int show = isLoaded ? View.VISIBLE : View.INVISIBLE;
        int hide = isLoaded ? View.GONE : View.VISIBLE;
        btnGet.setVisibility(show);

        txtSelected.setVisibility(show);
        checkSelectAll.setVisibility(show);
        if (checkShare != null) {
            // The share box appears only when the controls show and an explicit story may be
            // published.
            checkShare.setVisibility(show == View.VISIBLE
                    && StoryHandler.canPublishExplicitStory(getNavManager()) ? View.VISIBLE : View.INVISIBLE);
        }
        containerLoading.setVisibility(hide);
        bulletContainer.setVisibility(show);

        // A loaded list with zero pages reuses the loading container to show the not-available
        // message, with the spinner and select-all hidden.
        if (show == View.VISIBLE) {
            if (pager.getAdapter().getCount() > 0) {
                pager.setVisibility(View.VISIBLE);
                containerLoading.setVisibility(View.GONE);
            } else {
                txtMessage.setText(R.string.invite_friends_not_available);
                pager.setVisibility(View.GONE);
                containerLoading.setVisibility(View.VISIBLE);
                imgLoading.setVisibility(View.INVISIBLE);
                checkSelectAll.setVisibility(View.GONE);
            }

        } else {
            pager.setVisibility(View.GONE);
        }
    }

    /**
     * A null error hides the message; otherwise the text replaces it. In both cases the spinner
     * stops and the container stays as show(false) left it.
     */
    private void showError(String err) {
        if (err == null) {
            txtMessage.setVisibility(View.INVISIBLE);
        } else {
            txtMessage.setText(err);
        }
        imgLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the app invite dialog is shown instead, the list body is hidden and mPendingOgPost
        // is set so the finish or post event closes the modal. The share callback only logs.
        if (FacebookInviteFriends.showAppInviteDialog(getNavManager(), getNavManager().getAppUser().getFacebookId())) {
            bodyContainer.setVisibility(View.INVISIBLE);
            mPendingOgPost = true;
            getNavManager().getShareDialog().registerCallback(getNavManager().getCallbackManager(),
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Logger.d("success");
                        }

                        @Override
                        public void onCancel() {
                            Logger.d("cancel");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Logger.d("err " + e.toString());
                        }
                    });
        } else {
            try {
                // A failure to localize the title is logged and the layout's text stays.
                txtTitle.setText(TEXT_TITLE.get(getNavManager()));
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
            // With no saved list a request is made. If none could be made, the loaded state is
            // shown when permissions exist; otherwise the fragment waits for onUserDetailsChanged.
            if (data == null) {
                boolean hasRequested = requestData();
                if (!hasRequested) {
                    if (FacebookInviteFriends
                            .hasPermissions(getActivity())) {
                        show(true);
                        Logger.d("not logged In");
                    } else {
                        Logger.d("don't have permissions");
                        waitingPermission = true;
                    }
                }
            } else {
                onData(data);
            }
        }
    }

    /**
     * Returns true only when the user is Facebook-connected, a token exists and
     * tryGetInvitableFriends reports the request as made. show(false) switches to the spinner
     * before the reply arrives.
     */
    private boolean requestData() {
        boolean requested = false;
        if (getNavManager().getAppUser().isFacebookConnected()) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                show(false);

                GraphRequest.Callback callback = new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse graphResponse) {
                                // After an error the response still goes to onResponse, so the
                                // list UI is rebuilt from whatever parses out of it.
                                if (graphResponse.getError() != null) {
                                    showError(graphResponse.getError().getErrorMessage());
                                    GoogleAnalyticsHandler.track(EventDefinitions.Category.grant_fb,
                                            EventDefinitions.LabelFriends.fail.name(),
                                            null, 0);
                                }
                                // The reply can arrive after the fragment is detached; in that
                                // case the views and nav manager are not used.
                                if (isAdded()) {
                                    onResponse(graphResponse);
                                }
                            }
                        };

                 requested = FacebookInviteFriends
                        .tryGetInvitableFriends(getNavManager(), callback);
            }
        }
        return requested;
    }

    /**
     * A null list leaves the UI untouched. Any non-null list, even an empty one, gets a fresh
     * adapter and the loaded state; only a non-empty list is tracked as success.
     */
    private void onData(List<SelectableFriend> data) {
        if (data != null && data.size() > 0) {
            GoogleAnalyticsHandler.track(EventDefinitions.Category.grant_fb,
                    EventDefinitions.LabelFriends.success.name(),
                    null, data.size());
        }

        if (data != null) {
            PageAdapter pageAdapter = new PageAdapter(getFragmentManager());
            pageAdapter.setData(data);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(0);
            // The last page index is count minus one; for example, 95 friends give 3 pages and a
            // maxPage of 2.
            updateBullets(pager.getCurrentItem(), pager.getAdapter().getCount() - 1);
            updateSelectCount();
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateBullets(pager.getCurrentItem(), pager.getAdapter().getCount() - 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // While a page change is in progress the button and select-all are disabled.
                    // The count is refreshed once scrolling settles, because the set of visible
                    // pages has changed.
                    boolean isIdle = state == ViewPager.SCROLL_STATE_IDLE;
                    btnGet.setEnabled(isIdle);
                    checkSelectAll.setEnabled(isIdle);
                    if (isIdle) {
                        updateSelectCount();
                    }
                }
            });
            show(true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the list under the key setParams reads, plus the select-all state.
            outState.putParcelableArrayList("data", data);
            outState.putBoolean("select_all", checkSelectAll.isChecked());
        }
    }

    /**
     * If parsing throws, the assignment never happens and data keeps its earlier value.
     * onData(null) does nothing, and the next call re-displays the earlier list or nothing if it
     * was null.
     */
    private void onResponse(GraphResponse mResponse) {
        try {
            data = parseResponse(mResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            onData(null);
        }
        onData(data);
    }

    /**
     * Writes text such as "3/95 " followed by the button label; Locale.US keeps the digits ASCII.
     * The seek bar's maximum is the total number of friends and its progress is the number
     * selected.
     */
    private void updateSelectCount() {
        if (getActivity() != null && isAdded()) {
            int availableFriendCount = getDataSize(data);
            txtSelected.setText(
                    String.format(Locale.US, "%d/%d %s", getCurrentSelected().size(),
                            availableFriendCount,
                            getString(R.string.button_free_magic)));
            if (seekBar != null) {
                seekBar.setMax(availableFriendCount);
                seekBar.setProgress(getCurrentSelected().size());
            }
            updateButtonGet();
        }
    }

    private void updateButtonGet() {
        // Updates the label only; the button's action is chosen again on each click.
        boolean hasSelected = getCurrentSelected().size() > 0;
        if (btnGet != null) {
            btnGet.setText(
                    getString(hasSelected ? R.string.invite_friends_get : R.string.invite_friends_continue));
        }
    }

    private int getDataSize(List<SelectableFriend> data) {
        return data == null ? 0 : data.size();
    }

    /**
     * Reads the "data" array and builds one friend per element. With the cooldown feature on,
     * friends on cooldown are skipped, and so is every friend when there is no nav manager. A bad
     * element ends the loop, and the friends parsed so far are returned.
     */
    private ArrayList<SelectableFriend> parseResponse(GraphResponse response)
            throws JSONException {
        ArrayList<SelectableFriend> result = new ArrayList<>();
        if (response.getJSONObject() == null) {
            return result;
        }
        // org.json's getJSONArray throws when "data" is missing. That exception is outside the
        // inner try and reaches onResponse.
        if (response.getJSONObject().getJSONArray("data") == null) {
            return result;
        }

        JSONArray jsonNArray = null;
        try {
            jsonNArray = response.getJSONObject().getJSONArray("data");
            for (int i = 0; i < jsonNArray.length(); i++) {
                JSONObject jsonObject = jsonNArray.getJSONObject(i);
                SelectableFriend friend = SelectableFriend.make(jsonObject);
                if (Config.enabled(FeatureDef.FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE)) {
//skip friends who were invited recently
                    if (getNavManager() == null || InviteFriendsCache.get(getNavManager()).isOnCooldown(
                            friend.getName())) {
                        Logger.d("Already invited recently " + friend.getName());
                        continue;
                    }
                }
                result.add(friend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Portrait counts as single; each page receives the flag when getItem builds it.
     */
    private boolean isSingle(Context context) {
        return !Utils.isLandscape(context);
    }

    /**
     * Slices the friend list into pages of chunkSize, each shown by a new FriendListFragment.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no page states, so restored pages are rebuilt from data through
            // getItem.
            return null;
        }

        List data;

        public void setData(List data) {
            this.data = data;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 2 of 95 friends starts at 80 and ends at 120, clamped to 95, so it holds 15
            // friends.
            int startPosition = position * chunkSize;
            int endPosition = startPosition + chunkSize;
            FriendListFragment fragment = new FriendListFragment();
            fragment.setData(
                    data.subList(startPosition,
                            endPosition > data.size() ? data.size() : endPosition),
                    getNavManager().getLayoutInflater(), isSingle(getActivity()));
            fragment.setPosition(position);
            // New pages start with the current select-all state, since they were built after the
            // box last broadcast it.
            fragment.setSelectAll(checkSelectAll.isChecked());
            return fragment;
        }

        @Override
        public int getCount() {
            if (data != null) {
                // Ceiling division: 95 friends give 2 + 1 = 3 pages, 80 give 2 and 0 give 0.
                return data.size() / chunkSize + (data.size() % chunkSize > 0 ? 1 : 0);
            }

            return 0;
        }
    }

    @Override
    public boolean onBackPressed() {
        // With nothing selected it returns true without asking the base class; with a selection it
        // defers to AnalyticsFragment.
        return getCurrentSelected().size() == 0 ? true : super.onBackPressed();
    }

    public static boolean isEnabled(boolean isWin) {
        // The master invite flag must be on, plus the flag for the win or the lose outcome.
        return Config.enabled(FeatureDef.FT_INVITE_FRIENDS) && (
                (isWin && Config.enabled(FeatureDef.FT_NAVIGATION_INVITE_ON_WIN))
                || (!isWin && Config.enabled(FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE)));
    }
}
