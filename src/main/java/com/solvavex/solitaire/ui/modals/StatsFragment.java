/*
 * Shows the player's statistics as a list of labelled counts. onViewCreated wires the title,
 * views, header, footer and close button. onActivityCreated creates an empty adapter and starts
 * doLoadStatistics. That call shows a loading message, can read local game results, and asks
 * StatsApiHelper for a map of counts keyed by StatsKey name. The callback goes to showError or
 * setData. showMessage swaps between the message area and the list, so exactly one of them is
 * visible.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavex.async.IOnFinish;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.parse.Constants;
import com.solvavex.solitaire.statistics.StatsApiHelper;
import com.solvavex.solitaire.tourney.stats.GameResults;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.BaseAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatsFragment extends AnalyticsFragment implements Constants {
    /**
     * Created in onActivityCreated with a null list, so getCount is 0 until the first setData.
     * setData uses that zero to detect the first load.
     */
    StatsAdapter mAdapter;
    ListView mListView;

    /**
     * Holds the txtMessage text and the imgLoading image used for both the loading and the error
     * states.
     */
    LinearLayout mMessageContainer;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistics;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title text view is looked up inside the ribbon container rather than in the whole
        // fragment view.
        TextView ribbon = (TextView)findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon);
        ribbon.setText(R.string.title_statistics);
        mMessageContainer = findViewById(R.id.messageContainer, LinearLayout.class);
        mListView = findViewById(R.id.listView, ListView.class);

        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // Header and footer inflate the same layout with attachToRoot false, so the ListView owns
        // them. They are added here, before onActivityCreated sets the adapter, which keeps to the
        // older ListView rule that header views be added before setAdapter.
        View footer = getNavManager().getLayoutInflater().inflate(R.layout.item_statistics_header, mListView, false);
        View header = getNavManager().getLayoutInflater().inflate(R.layout.item_statistics_header, mListView, false);
        mListView.addFooterView(footer);
        mListView.addHeaderView(header);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * true shows the message area and hides the list; false does the reverse.
     */
    protected void showMessage(boolean b) {
        mMessageContainer.setVisibility(b ? View.VISIBLE : View.GONE);
        mListView.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * With loading false the spinner is made INVISIBLE rather than GONE, so it still takes its
     * space in the message layout.
     */
    protected void showMessage(int txtId, boolean loading) {
        ((TextView)mMessageContainer.findViewById(R.id.txtMessage)).setText(txtId);
        showMessage(true);
        if (loading) {
            mMessageContainer.findViewById(R.id.imgLoading).setVisibility(View.VISIBLE);
            AnimationUtils.startAnimationDrawable(mMessageContainer.findViewById(R.id.imgLoading));
        } else {
            mMessageContainer.findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
        }
    }

    protected void hideMessage() {
        showMessage(false);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before doLoadStatistics runs, because setData reads
        // mAdapter.getCount.
        mAdapter = new StatsAdapter(null, getNavManager().getLayoutInflater());
        mListView.setAdapter(mAdapter);

        doLoadStatistics();
    }

    @Override
    public String getScreenName() {
        return "Statistics";
    }

    /**
     * The local results are read synchronously before the remote request. They are held in a final
     * variable so the callback can use them later.
     */
    protected void doLoadStatistics() {
        showMessage(R.string.com_facebook_loading, true);

        final GameResults gr;

        if (Config.enabled(FeatureDef.FT_STATISTICS_LOCAL_STATS)) {
            GamesDbHelper dbHelper = new GamesDbHelper(getNavManager());
            // Old rows are cleaned out before the totals are read, so they are not counted.
            dbHelper.cleanOldRecords();
            gr = dbHelper.getGameResults(getNavManager().getAppUser().getSessionId());
        } else {
            gr = null;
        }

        StatsApiHelper.make(getNavManager(), new IOnFinish<Map<String, Integer>>() {
            @Override
            public void onFinish(Map<String, Integer> stringIntegerMap) {
                // An empty map goes to the error message; any other map is handed to setData
                // together with the local results.
                if (stringIntegerMap.isEmpty()) {
                    showError();
                } else {
                    setData(stringIntegerMap, gr);
                }
            }
        });
    }

    private void showError() {
        // The callback can arrive after the fragment has left its activity. In that case nothing
        // is touched.
        if (getActivity() == null || !isAdded()) return;

        showMessage(R.string.stats_not_available, false);
    }

    /**
     * Builds one row per StatsKey in enum order. A key missing from the map scores 0. Example: map
     * {games_won=5} with local wonTotal 3 gives a games_won row of 8, while a key absent from the
     * map shows only its local value.
     */
    private void setData(Map<String, Integer> data, GameResults gr) {
        if (data == null) {
            showError();
            return;
        }
        if (data.size() == 0) {
            showError();
            return;
        }
        List<StatisticObject> statsList = new ArrayList<>();
        for (StatsApiHelper.StatsKey stats_key : StatsApiHelper.StatsKey.values()) {
            int score;
            // A key mapped to a null Integer makes the unboxing throw. That exception is caught
            // here and the score becomes 0.
            try {
                if (data.containsKey(stats_key.name())) {
                    score = data.get(stats_key.name());
                } else {
                    score = 0;
                }
            } catch (Exception e) {
                score = 0;
                e.printStackTrace();
            }

            StatisticObject so = new StatisticObject(stats_key.getResId(), score);

            // Local totals are added only when the feature is enabled and results were read. Keys
            // not named in the switch keep the remote value alone.
            if (Config.enabled(FeatureDef.FT_STATISTICS_LOCAL_STATS) && gr != null) {
                switch (stats_key) {
                    case games_played:
                        so.setScore(gr.getPlayedTotal() + score);
                        break;
                    case games_won:
                        so.setScore(gr.wonTotal() + score);
                        break;
                    case games_won_4k:
                        so.setScore(gr.won4kTotal() + score);
                        break;
                    case tourneys_played:
                    // The weekly and monthly variants get the same local tourney total as the
                    // overall count.
                    case tourneys_played_week_0:
                    case tourneys_played_month_0:
                        so.setScore(gr.getTourneysPlayed() + score);
                        break;
                    case tourneys_won:
                    case tourneys_won_week_0:
                    case tourneys_won_month_0:
                        so.setScore(gr.wonRound3() + score);
                        break;
                }
            }

            statsList.add(so);
        }

        if (statsList.size() > 0) {
            // The separator goes at index 4, so keys k0..k5 become k0, k1, k2, k3, separator, k4,
            // k5.
            statsList.add(4, new StatisticObject());
        }

        // This is read before setList replaces the list. Only the first populated load fades in;
        // later reloads just swap the data.
        boolean firstLoading = mAdapter.getCount() == 0;

        mAdapter.setList(statsList);
        if (firstLoading) {
            animateList();
        }
        // The message is hidden last, which makes the filled list visible.
        hideMessage();
    }

    private void animateList() {
        BaseAnimator.get().fadeInView(mListView, 240, null);
    }

    /**
     * Treats a null list as zero rows. getItem reads the list directly.
     */
    class StatsAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<StatisticObject> mList;

        StatsAdapter(List<StatisticObject> list, LayoutInflater inflater) {
            mList = list;
            mInflater = inflater;
        }

        public void setList(List<StatisticObject> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            StatisticObject so = (StatisticObject)getItem(position);
            // Separator rows and stat rows use different layouts.
            int resId = so.isSepparator() ? R.layout.item_statistics_sepparator : R.layout.item_statistics;

            // A new view is inflated on every call and convertView is not reused, so a separator
            // view can never be handed back for a stat row.
            v = mInflater.inflate(resId, parent, false);
            if (!so.isSepparator()) {
                TextView descript = (TextView)v.findViewById(R.id.txtTitle);
                TextView total = (TextView)v.findViewById(R.id.txtTotal);
                // getString resolves through the enclosing fragment.
                descript.setText(getString(so.getDescriptionResId()));
                total.setText(String.valueOf(so.getScore()));
            }

            return v;
        }
    }

    /**
     * A row is either a separator, built with the no-argument constructor, or a stat with a
     * description string id and a score.
     */
    class StatisticObject {
        boolean sepparator;
        int descriptionResId;
        int score;

        StatisticObject(int resId, int score) {
            this.descriptionResId = resId;
            this.score = score;
            this.sepparator = false;
        }

        StatisticObject() {
            // The description id and score stay 0; getView never reads them for a separator.
            this.sepparator = true;
        }

        public boolean isSepparator() {
            return sepparator;
        }

        public void setSepparator(boolean sepparator) {
            this.sepparator = sepparator;
        }

        public int getDescriptionResId() {
            return descriptionResId;
        }

        public void setDescriptionResId(int descriptionResId) {
            this.descriptionResId = descriptionResId;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
