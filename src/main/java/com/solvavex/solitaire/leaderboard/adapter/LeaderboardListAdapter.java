/*
 * List adapter for leaderboard rows that can swap two rows in place. set fills playerList from an
 * array and can render the first player into a separate header container instead of the list.
 * getView inflates a row layout, caches its views in a ViewHolder through the view tag, and lets
 * mapView fill it. mapView chooses between a Facebook avatar and name or an anonymised name with a
 * default avatar. It also draws the rank and medal and styles the current user's row differently.
 */
package com.solvavex.solitaire.leaderboard.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.bitmap.util.RoundedAvatarDrawable;
import com.solvavex.build.Assert;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.leaderboard.model.LeaderboardPlayer;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.UserAvatarHandler;
import com.solvavex.solitaire.ui.views.SwappableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class LeaderboardListAdapter extends SwappableListView.SwappableListAdapter {

    /**
     * Used only to check whether the local user is connected to Facebook, which decides whether
     * real names and photos appear.
     */
    User user;
    LayoutInflater layoutInflater;
    UserAvatarHandler avatarHandler;
    /**
     * Null until the first setData; getCount and getItem treat null as an empty list.
     */
    List<LeaderboardPlayer> playerList;
    @Override
    public void swapItems(int firstItemPosition, int secondItemPosition) {
        // getItem returns null for out-of-range positions, so these asserts catch bad indexes
        // before Collections.swap.
        Assert.True(getItem(firstItemPosition) != null, "first item cannot be obtained ");
        Assert.True(getItem(secondItemPosition) != null, "second item cannot be obtained ");
        Collections.swap(playerList, firstItemPosition, secondItemPosition);
        notifyDataSetChanged();
    }

    public int indexOfCurrent() {
        int index = 0;
        // Returns the position of the first player flagged current. Returns -1 for an empty or
        // null list or when no player is flagged; the getCount check guards the null list.
        if (getCount() > 0) {
            for (LeaderboardPlayer pl : playerList) {
                if (pl.isCurrent())
                    return index;
                index ++;
            }
        }
        return -1;
    }

    class ViewHolder {

        TextView txtRank;
        TextView txtName;
        ImageView imgPlayer;
        ImageView imgMedal;
        View item;
    }


    public LeaderboardListAdapter(Context c) {
        layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One handler with a placeholder Player serves every row; mapView overwrites its Facebook
        // id before each load.
        avatarHandler = new UserAvatarHandler(new Player(), c, IAvatar.ProfileSize.small);
        user = new User(c);
    }

    public void setData(List<LeaderboardPlayer> playerList) {
        this.playerList = playerList;
        notifyDataSetChanged();
    }

    /**
     * The swap positions index the list after header extraction. For example, 5 players with a
     * header give 4 rows at positions 0 to 3.
     */
    public void setData(ViewGroup headerContainer, LeaderboardPlayer[] data, int currentIndex, int newIndex) {
        if (set(headerContainer, data)) {
            swapItems(currentIndex, newIndex);
        }
    }

    public void setData(ViewGroup headerContainer, LeaderboardPlayer[] data) {
        if (set(headerContainer, data))
            notifyDataSetChanged();
    }

    private boolean set(ViewGroup headerContainer, LeaderboardPlayer[] data) {
        boolean isSet = false;
        // Null data returns false and leaves the current list untouched. Otherwise the existing
        // list object is cleared and refilled rather than replaced.
        if (data == null) {
            Logger.d("setting empty data");
        } else {
            if (playerList == null)
                playerList = new ArrayList<>();
            else
                playerList.clear();

            // With a header container, only the first element is rendered there, replacing any
            // previous header view, and it is left out of the list. For example, 4 players give
            // one header and 3 rows. An empty array leaves the header as it was.
            boolean addTopToHeader = headerContainer != null;
            for (LeaderboardPlayer player : data) {
                if (addTopToHeader) {
                    View headerView = getView(player, null, headerContainer);
                    headerContainer.removeAllViews();
                    headerContainer.addView(headerView);
                    addTopToHeader = false;
                } else
                    playerList.add(player);
            }
            isSet = true;
        }
        return isSet;
    }


    @Override
    public int getCount() {
        return playerList != null ? playerList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playerList != null && position >= 0 && position < playerList.size() ? playerList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes after a swap.
        return position;
    }

    /**
     * Looks up the row's views once and stores the holder as the view tag, which getView reads
     * back when the row is reused.
     */
    protected View initView(View convertView) {
        final ViewHolder holder = new ViewHolder();

        holder.txtRank = (TextView) convertView.findViewById(R.id.txtRank);
        holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        holder.imgPlayer = (ImageView) convertView.findViewById(R.id.imgPlayer);
        holder.imgMedal = (ImageView) convertView.findViewById(R.id.imgMedal);
        holder.item = convertView.findViewById(R.id.item);

        convertView.setTag(holder);
        return convertView;
    }

    protected boolean isConnectedToFacebook() {
        return user != null && user.isFacebookConnected();
    }

    /**
     * Returns true once the row is filled, or false when an exception was reported partway
     * through.
     */
    protected boolean mapView(Context context, View convertView, ViewHolder holder, LeaderboardPlayer player) {
        boolean result = false;
        Long namePart = 0L;
        String name = player.getDisplayName();
        String fbId = player.getFacebookId();
        int defaultDrawable = player.isCurrent() ? R.drawable.avatar_orange : R.drawable.avatar_blue;

        // namePart stays 0 without a UUID, which gives the plain player-name label. Otherwise the
        // label becomes the player name, a dot and the absolute hash of up to the first three UUID
        // characters, formatted in Locale.US. The current player always gets the anonymous label.
        if (player.getUUID() != null) {
            String idPart = player.getUUID().substring(0, Math.min(3, player.getUUID().length()));
            namePart = Math.abs(Utils.hash(idPart));
        }

        String hiddenName = player.isCurrent() ? context.getString(R.string.player_name_anonymous) : (namePart != 0 ? String.format(Locale.US, "%s.%d", context.getString(R.string.player_name), namePart) : context.getString(R.string.player_name));

        // The real name and Facebook photo appear only with a non-empty Facebook id other than
        // "0", a non-empty display name and a connected local user. In every other case the hidden
        // name and a default avatar are used.
        if (TextUtils.isEmpty(fbId) || "0".equals(fbId) || TextUtils.isEmpty(player.getDisplayName()) || !isConnectedToFacebook()) {
            name = hiddenName;
            fbId = null;
        }

        try {
            // The shared handler's player id is replaced before each load, since one handler
            // serves every row.
            if (fbId != null) {
                avatarHandler.getPlayer().setFacebookId(fbId);
                avatarHandler.load(holder.imgPlayer, null);
            } else {
                // The default avatar is orange for the current player and blue for others, wrapped
                // in a rounded drawable.
                holder.imgPlayer.setImageDrawable(new RoundedAvatarDrawable(
                        BitmapFactory.decodeResource(holder.imgPlayer.getResources(), defaultDrawable)));
            }

            //Name
            name = player.getDisplayName() == null ? context.getString(R.string.label_opponent) : name;

            //Details
            int tourneyWins = player.getScore() >= 0 ? player.getScore() : 0;
            // Negative scores are shown as 0 wins.
            String tourneyWinsTxt = context.getString(R.string.ldb_tourney_wins, tourneyWins);
            // Two lines of text: the name, a newline, then the wins label.
            SpannableStringBuilder details_concat = new SpannableStringBuilder(name).append("\n").append(tourneyWinsTxt);

            //Medal
            if (player.getRank() > 0) {
                // Ranks 1 to 3 get gold, silver and bronze medals. Other positive ranks make the
                // medal invisible but keep its space.
                holder.txtRank.setText(String.valueOf(player.getRank()));
                holder.imgMedal.setVisibility(View.VISIBLE);

                switch ((int) player.getRank()) {
                    case 1:
                        holder.imgMedal.setImageResource(R.drawable.medal_gold);
                        break;

                    case 2:
                        holder.imgMedal.setImageResource(R.drawable.medal_silver);
                        break;

                    case 3:
                        holder.imgMedal.setImageResource(R.drawable.medal_bronze);
                        break;

                    default:
                        holder.imgMedal.setVisibility(View.INVISIBLE);
                        break;
                }

            } else {
                // A rank of 0 or below shows no number, and the medal keeps whatever visibility
                // the recycled row had.
                holder.txtRank.setText(null);
            }


            // Rows with the current rank type get the user background and white text; all other
            // rows get the other background and colours.
            if (player.getRankType() == LeaderboardPlayer.RankType.current) {
                holder.item.setBackgroundResource(R.drawable.bg_ldb_user_holder);

                ForegroundColorSpan style_1 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_white));
                StyleSpan style_2 = new StyleSpan(Typeface.BOLD);

                details_concat.setSpan(style_1, 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The bold span covers the name, the newline and as many more characters as the
                // score has digits plus one. For example, "Ann" with 12 wins ends at 3 + 2 + 2 =
                // 7, which is "Ann\n" plus the first three characters of the wins text.
                details_concat.setSpan(style_2, 0, name.length() + 2 + String.valueOf(tourneyWins).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.txtName.setText(details_concat);

                holder.txtName.setTextColor(context.getResources().getColor(R.color.text_white));
            } else {
                holder.item.setBackgroundResource(R.drawable.bg_ldb_ai_holder);

                ForegroundColorSpan style_1 = new ForegroundColorSpan(context.getResources().getColor(R.color.ldb_item_name_bold));
                StyleSpan style_2 = new StyleSpan(Typeface.BOLD);

                details_concat.setSpan(style_1, 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                details_concat.setSpan(style_2, 0, name.length() + 2 + String.valueOf(tourneyWins).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.txtName.setText(details_concat);

                holder.txtName.setTextColor(context.getResources().getColor(R.color.ldb_item_tournaments_won_thin));
            }


            result = true;
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position gives a null player, which mapView's exception handling
        // absorbs.
        LeaderboardPlayer player = (LeaderboardPlayer) getItem(position);
        return getView(player, convertView, parent);
    }

    private View getView(LeaderboardPlayer player, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered. The context comes from parent, so parent
        // must be non-null.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_leaderboard_api, parent, false);
            initView(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        mapView(parent.getContext(), convertView, holder, player);

        return convertView;
    }


}
