/*
 * Shows a list of friends in a one- or two-column adapter and selects or clears all items as a
 * group. setData may run before or after the view exists. initAdapter builds the adapter either
 * way but attaches it only once mListView is set, and onViewCreated rebuilds it from the stored
 * data. Selection is driven over the global event bus: a SelectionEvent from InviteFriendsFragment
 * sets the select-all mode, and a change in visibility posts a VisibilityChangedEvent and clears
 * or reapplies the selection. Every selectAll call also posts a SelectionEvent of its own.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.events.VisibilityChangedEvent;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.adapter.FriendsAdapter;
import com.solvavex.solitaire.ui.adapter.FriendsAdapterDualColumn;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;

public class FriendListFragment extends BaseFragment {


    private boolean singleColumn = true;

    public boolean isSelectAllEnabled() {
        return mSelectAllEnabled;
    }

    /**
     * Stores the mode and applies it at once, so turning it off clears every selection.
     */
    public void setSelectAll(boolean selectionMode) {
        this.mSelectAllEnabled = selectionMode;
        selectAll(mSelectAllEnabled);
    }

    private boolean mSelectAllEnabled = true;


    ListView mListView;
    FriendsAdapter mAdapter;
    List data;
    LayoutInflater li;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unregistered in onDestroy. Otto's unregister throws if the object was never registered,
        // so that call is wrapped, and the exception is logged rather than rethrown.
        GlobalEventBus.get().register(this);
    }

    @Subscribe
    public void onSelectionModeChanged(SelectionEvent e) {


        // Only events sent by InviteFriendsFragment change the mode. Events this class posts carry
        // itself as sender and are ignored here, so selectAll cannot re-trigger itself.
        if (e.sender instanceof InviteFriendsFragment) {
            setSelectAll(e.isEnabled());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

    }

    private int position;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_list, container, false);
    }

    /**
     * Used as a visibility signal: a hidden page drops its selection, and a shown page reselects
     * everything only while select-all mode is on.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        GlobalEventBus.get().post(new VisibilityChangedEvent(this, visible));
        if (!visible) selectAll(false);
        else {
            if (isSelectAllEnabled()) selectAll(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list);

        initAdapter(isSingleColumn());
    }

    public void setData(List data, LayoutInflater li, boolean singleColumn) {
        this.data = data;
        this.li = li;
        setSingleColumn(singleColumn);
        initAdapter(singleColumn);
    }

    /**
     * Requires mAdapter, which exists only after setData or onViewCreated has run.
     */
    public Set<String> getSelectedUids() {

        return mAdapter.getSelected();
    }

    /**
     * Each call builds a new adapter, so selection held by the previous adapter is lost.
     */
    private void initAdapter(boolean single) {
        if (single) {
            mAdapter = new FriendsAdapter(data, li, this);
        } else {

            mAdapter = new FriendsAdapterDualColumn(data, li, this);
        }
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void selectAll(boolean selected) {

        if (mAdapter != null) {
            mAdapter.setAllSelected(selected);
        }
        // Posted even when there is no adapter yet.
        GlobalEventBus.get().post(new SelectionEvent(this));
    }

    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    public boolean isSingleColumn() {
        return singleColumn;
    }

}
