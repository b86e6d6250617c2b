package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.zenvevik.android.utils.Logger;

/**
 * ListView whose adapter can swap two of its items.
 */
public class SwappableListView extends ListView {

	/**
	 * Adapter of a SwappableListView.
	 */
	public static abstract class SwappableListAdapter extends BaseAdapter {

		/**
		 * Swaps the two items in the data and notifies the change.
		 */
		public abstract void swapItems(int firstItemPosition, int secondItemPosition);
	}

	private Runnable onItemsSwapped;

	public SwappableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param onItemsSwapped run each time two items have been swapped
	 */
	public void setOnItemsSwapped(Runnable onItemsSwapped) {
		this.onItemsSwapped = onItemsSwapped;
	}

	/**
	 * Swaps two items of the adapter.
	 */
	protected void swapItems(int firstItemPosition, int secondItemPosition) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof SwappableListAdapter)) {
			Logger.e("the adapter cannot swap items " + adapter);
			return;
		}
		((SwappableListAdapter) adapter).swapItems(firstItemPosition, secondItemPosition);
		if (onItemsSwapped != null) {
			onItemsSwapped.run();
		}
	}
}
