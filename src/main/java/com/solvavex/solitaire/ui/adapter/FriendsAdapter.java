/*
 * List adapter for selectable friends that builds each row in code instead of from a layout.
 * getView reuses a recycled row or makes one with createFriendView, then bindFriendView fills it
 * from the friend at that position. Selection state is stored on the friend objects themselves, so
 * getSelected and setAllSelected work on the same list the rows show. A tap flips that state,
 * updates the check box and posts an event naming the fragment. The protected methods let
 * subclasses change the count, the lookup or the row building.
 */
package com.solvavex.solitaire.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.PicassoHelper;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.solvavex.solitaire.ui.modals.FriendListFragment;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Friends to invite, one per row: avatar and a check box with the name.
 * Tapping a friend toggles its selection and posts a SelectionEvent from the list fragment.
 */
public class FriendsAdapter extends BaseAdapter {

    /**
     * Both sizes are in dp and are turned into pixels for the device density in createFriendView;
     * for example, 40 dp is 80 px at density 2.
     */
    private static final int AVATAR_SIZE_DP = 40;
    private static final int PADDING_DP = 4;

    /**
     * The list is stored, not copied, and may be null. Every reader checks for null and treats it
     * as an empty list.
     */
    protected final List<SelectableFriend> data;
    protected final LayoutInflater layoutInflater;
    protected final FriendListFragment fragment;

    /**
     * Keeps a row's avatar and check box so that binding a recycled row needs no view lookup; it
     * is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView imgAvatar;
        CheckBox checkFriend;
    }

    @SuppressWarnings("unchecked")
    public FriendsAdapter(List data, LayoutInflater li, FriendListFragment fragment) {
        this.data = data;
        this.layoutInflater = li;
        this.fragment = fragment;
    }

    /**
     * @return the uids of the selected friends
     */
    public Set<String> getSelected() {
        // Uids are collected into a set, so two selected friends with the same uid count once, and
        // list order is not kept.
        Set<String> selected = new HashSet<String>();
        if (data != null) {
            for (SelectableFriend friend : data) {
                if (friend.isSelected()) {
                    selected.add(friend.getUid());
                }
            }
        }
        return selected;
    }

    public void setAllSelected(boolean selected) {
        if (data != null) {
            for (SelectableFriend friend : data) {
                friend.setSelected(selected);
            }
        }
        // Redraws the visible rows so their check boxes show the new state.
        notifyDataSetChanged();
    }

    protected int getFriendCount() {
        return data == null ? 0 : data.size();
    }

    protected SelectableFriend getFriend(int index) {
        // A null list or an out-of-range index gives null instead of throwing, and bindFriendView
        // shows null as an invisible row.
        return data == null || index < 0 || index >= data.size() ? null : data.get(index);
    }

    @Override
    public int getCount() {
        return getFriendCount();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createFriendView();
            // Layout params are set once, when the row is created; a recycled row keeps its own.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        bindFriendView(view, getFriend(position));
        return view;
    }

    /**
     * @return a new friend cell: avatar and check box; its tag is its ViewHolder
     */
    protected View createFriendView() {
        Context context = layoutInflater.getContext();
        int avatarSize = dpToPx(context, AVATAR_SIZE_DP);
        int padding = dpToPx(context, PADDING_DP);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(padding, padding, padding, padding);

        ViewHolder holder = new ViewHolder();
        holder.imgAvatar = new ImageView(context);
        holder.imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(holder.imgAvatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        holder.checkFriend = new CheckBox(context);
        // the whole cell toggles the selection
        holder.checkFriend.setClickable(false);
        // Without focus, the box does not take key focus away from the row, which handles the
        // taps.
        holder.checkFriend.setFocusable(false);
        holder.checkFriend.setSingleLine(true);
        holder.checkFriend.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the check box all the width left after the avatar, so a long
        // name is cut with an ellipsis instead of pushing the row wider.
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        checkParams.leftMargin = padding;
        cell.addView(holder.checkFriend, checkParams);

        cell.setTag(holder);
        return cell;
    }

    /**
     * Shows the friend in a cell made by createFriendView; a null friend leaves the cell invisible.
     */
    protected void bindFriendView(View cell, final SelectableFriend friend) {
        final ViewHolder holder = (ViewHolder) cell.getTag();
        // Hiding the row keeps its space. Clearing the listener stops a tap on a recycled row from
        // toggling the friend it showed before.
        if (friend == null) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            return;
        }
        cell.setVisibility(View.VISIBLE);
        holder.checkFriend.setText(friend.getName());
        holder.checkFriend.setChecked(friend.isSelected());

        Picasso picasso = Picasso.with(cell.getContext());
        // With no avatar URI, any pending load for this recycled image view is cancelled and the
        // image cleared, so a late download cannot put another friend's picture in this row.
        if (TextUtils.isEmpty(friend.getAvatar_uri())) {
            picasso.cancelRequest(holder.imgAvatar);
            holder.imgAvatar.setImageDrawable(null);
        } else {
            PicassoHelper.load(picasso.load(friend.getAvatar_uri()), Config.enabled(FeatureDef.FT_GUI_ROUNDED_AVATAR),
                    holder.imgAvatar, null);
        }

        // A new listener is set at each bind and captures this row's friend and holder, so a
        // recycled row acts on the friend it now shows.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend is flipped first and the check box is set from it, so the data and
                // the view stay in step. The event names only the fragment, not which friend
                // changed.
                friend.setSelected(!friend.isSelected());
                holder.checkFriend.setChecked(friend.isSelected());
                GlobalEventBus.get().post(new SelectionEvent(fragment));
            }
        });
    }

    protected static int dpToPx(Context context, int dp) {
        // applyDimension returns a float and the cast drops the fraction: 4 dp at density 1.5
        // gives 6, and 40 dp at density 1.33 gives 53.2, which becomes 53.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
