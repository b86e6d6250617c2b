/*
 * Shows the friend list two per row: each list row is a horizontal LinearLayout with two friend
 * cells of equal width, and row n shows friends 2n and 2n+1 through the base adapter's getFriend
 * and bindFriendView.
 */
package com.solvavex.solitaire.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.solvavex.solitaire.ui.modals.FriendListFragment;

import java.util.List;

/**
 * Friends to invite, two per row (landscape).
 */
public class FriendsAdapterDualColumn extends FriendsAdapter {

    public FriendsAdapterDualColumn(List data, LayoutInflater li, FriendListFragment fragment) {
        super(data, li, fragment);
    }

    @Override
    public int getCount() {
        // Dividing (count + 1) by 2 rounds up, so an odd friend still gets a row: 5 friends give 3
        // rows, 4 give 2, and 0 gives 0.
        return (getFriendCount() + 1) / 2;
    }

    /**
     * @return the friend in the left column of the row
     */
    @Override
    public Object getItem(int position) {
        return getFriend(position * 2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // A recycled row already holds its two cells, so only a new row is built here; binding
        // below runs in both cases.
        if (row == null) {
            Context context = layoutInflater.getContext();
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 2; i++) {
                // A width of 0 with weight 1 for both cells splits the row width evenly between
                // them.
                row.addView(createFriendView(), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        bindFriendView(row.getChildAt(0), getFriend(position * 2));
        // With 5 friends, row 2 binds index 4 on the left and index 5 on the right.
        bindFriendView(row.getChildAt(1), getFriend(position * 2 + 1));
        return row;
    }
}
