/*
 * Adapts the world tour's slice list to rows, each showing a background image taken from a
 * fetcher's cache and a SliceView of the slice's cities. onDataChanged recomputes cloud overlays
 * for countries that still block progress and stores them by position. The adapter also tracks a
 * window of loaded slices. getNextChunk picks the next positions to load in a scroll direction.
 * setChunkLoaded marks them loaded, and onItemLoaded then unloads the far end once the loaded span
 * exceeds two chunks. While the loading flag is set, rows show a placeholder.
 */
package com.solvavex.solitaire.worldtour.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavex.async.IOnFinish;
import com.solvavex.bitmap.util.ImageProvider;
import com.solvavex.bitmap.util.ImageResizer;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.worldtour.ImageUtils;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.CloudProperty;
import com.solvavex.solitaire.worldtour.model.ResourceSlice;
import com.solvavex.solitaire.worldtour.model.Slice;
import com.solvavex.solitaire.worldtour.ui.view.slice.SliceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

/**
 * implement a basic slice adapter
 * 
 */
public class SliceAdapter extends SegmentedAdapter {

    private static final String TAG = "BasicSliceAdapter";
    private WorldTour worldTour;
    IOnFinish<CityInfo> onClick;
    LayoutInflater layoutInflater;
    ImageProvider imageProvider;
    private boolean loading;
    /**
     * Keyed by list position; both positions of a pair share one CloudProperty object.
     */
    private Map<Integer, CloudProperty> cloudPropertyMap = new HashMap<Integer, CloudProperty>();
    Context context;
    /**
     * The number of slices per load chunk. onItemLoaded keeps the loaded span at no more than
     * twice this, 8.
     */
    public static final int MIN_SEGMENT_INTERVAL = 4;

    public SliceAdapter(Context context, WorldTour worldTour, ImageProvider imageProvider,
            IOnFinish<CityInfo> onClick) {
        super();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.worldTour = worldTour;
        this.imageProvider = imageProvider;
        this.context = context;
        this.onClick = onClick;
    }

    public SliceAdapter onDataChanged() {
        computeCloudProperties();
        notifyDataSetChanged();
        return this;
    }

    /**
     * 
     * 1/ determine the country index we are on and the listed slice 2/ for each distinct country index, build a cloud view
     */
    private void computeCloudProperties() {
        // The map starts empty on each run, so clouds for countries that no longer block are
        // dropped.
        cloudPropertyMap.clear();
        boolean zoneDownloadComplete = worldTour.upToDate();
        // Only even positions are visited, and each cloud covers position i and the position
        // before it.
        for (int i = 0; i < getCount(); i++) {
            // it's always every two
            if (i % 2 == 1) {
                continue;
            }
            // Positions count from the top: with 10 slices, position 0 is slice index 9 and
            // position 8 is slice index 1.
            int sliceIndex = getCount() - 1 - i;
            int countryIndex = worldTour.getCountryIndexForSlice(sliceIndex);
            int currentCountryIndex = worldTour.getCurrentCountryIndex();
            String currentCountryText = worldTour.getCountryName(countryIndex);
            String nextCountryText = worldTour.getCountryName(countryIndex + 1);
            int countryStars = worldTour.getStarsForCountryIndex(countryIndex);
            // For example, a minimum of 30 with 21 stars earned leaves 9 needed; zero or less
            // means the country is complete.
            int starsNeeded = WorldTour.MIN_STARS_PER_COUNTRY.get() - countryStars;
            // at top
            boolean comingSoon = zoneDownloadComplete && sliceIndex == getCount() - 1;
            // this or the next country has no name
            boolean atFirstCountry = TextUtils.isEmpty(currentCountryText) || TextUtils.isEmpty(nextCountryText);
            // country not yet completed, at or beyond the current one
            if (!atFirstCountry && starsNeeded > 0 && countryIndex >= currentCountryIndex || comingSoon) {
                String btnStr = "";
                if (comingSoon) {
                    btnStr = "\n" + context.getResources().getString(R.string.coming_soon_text);
                } else {
                    // Only the current country's cloud gets the stars-needed text; clouds on later
                    // countries carry an empty string.
                    if (currentCountryIndex == countryIndex) {
                        btnStr = context.getResources().getString(R.string.wt_cloud_you_need, starsNeeded) + " "
                                + currentCountryText + " " + context.getResources().getString(R.string.wt_cloud_to_enter)
                                + " " + nextCountryText;
                    }
                }

                CloudProperty cloudProperty = new CloudProperty(btnStr).setIndexes(i, i - 1);
                cloudPropertyMap.put(i, cloudProperty);
                cloudPropertyMap.put(i - 1, cloudProperty);
            }

        }
    }

    @Override
    public int getCount() {
        return worldTour.getSliceList().size();
    }

    @Override
    public Slice getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        // Stamps the slice with its position on each access, so its getIndex matches the position
        // it was last fetched at.
        worldTour.getSliceList().get(position).setIndex(position);
        return worldTour.getSliceList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View initView(View view) {
        SliceViewHolder viewHolder = new SliceViewHolder();
        viewHolder.img = (ImageView) view.findViewById(R.id.img);
        viewHolder.sliceView = (SliceView) view.findViewById(R.id.sliceView);
        // The click listener is registered once per inflated view, not on each bind.
        viewHolder.sliceView.registerListener(onClick);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // check params
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.wt_zone, parent, false);
            initView(convertView);
        }
        SliceViewHolder sliceViewHolder = (SliceViewHolder) convertView.getTag();
        // mapData
        final Slice slice = getItem(position);

        // Sizing happens before the loading check, so placeholders also take the slice's size.
        ImageUtils.applyLayoutParams(sliceViewHolder.img, sliceViewHolder.sliceView, slice, parent.getWidth());

        // While loading, a row shows only the launcher icon. Its cities and index are left from
        // any earlier bind.
        if (isLoading()) {
            sliceViewHolder.img.setImageResource(R.drawable.ic_launcher);
        } else {

            sliceViewHolder.sliceView
                    .setCities(slice.getCities(), slice.getUserLevel(), parent.getWidth());
            sliceViewHolder.setAdapterIndex(position);
            // Cleared on each bind so a recycled holder does not keep another row's cloud.
            sliceViewHolder.setCloudProperty(null);
            // The result is only logged. When no fetcher has the image cached, the ImageView keeps
            // what it showed before.
            boolean loadedByFetcher = handleImageByFetcher(slice, position, sliceViewHolder.img);
            Logger.d("handled " + loadedByFetcher);
        }

        return convertView;
    }

    /**
     * Returns the map itself, which the next onDataChanged clears and refills.
     */
    public Map<Integer, CloudProperty> getCloudProperties() {
        return cloudPropertyMap;
    }

    protected boolean canHandleImageByFetcher(Slice slice) {
        // The cast requires the slice to be a ResourceSlice. The lookup uses its resource id,
        // whereas handleImageByFetcher uses getCacheKey.
        ResourceSlice resourceSlice = (ResourceSlice) slice;
        List<ImageResizer> imageFetchers = imageProvider.getImageFetchers();
        for (ImageResizer fetcher : imageFetchers) {
            if (fetcher.hasImageInCache(resourceSlice.getResId())) {
                return true;
            }
        }

        return false;
    }

    protected boolean handleImageByFetcher(final Slice slice, int position, ImageView imageView) {
        List<ImageResizer> imageFetchers = imageProvider.getImageFetchers();
        // Fetchers are tried in the provider's order. The first one that has the key cached loads
        // the image, and later fetchers are not asked.
        for (ImageResizer fetcher : imageFetchers) {
            if (fetcher.hasImageInCache(slice.getCacheKey())) {
                fetcher.loadImage(slice.getCacheKey(), imageView);
                return true;
            }
        }

        return false;
    }

    private void onImageLoaded(int position) {
        Log.d(TAG, "onImageLoaded " + position);
    }

    public void setLoading(boolean isLoading) {
        // Notifies only when loading turns off, so the rows are rebuilt once to replace
        // placeholders. Turning loading on redraws nothing.
        final boolean notify = loading && !isLoading;
        if (notify) {
            notifyDataSetChanged();
        }
        this.loading = isLoading;
    }

    public boolean isLoading() {
        return loading;
    }

    public List<Slice> getData() {
        return worldTour.getSliceList();
    }

    @Override
    public int getTopLoadedIndex() {
        // Returns the first loaded position from the top, or 0 when nothing is loaded.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isLoaded()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getBottomLoadedIndex() {
        // Returns the last loaded position; with nothing loaded it falls back to the last
        // position, not 0.
        for (int i = getCount() - 1; i >= 0; i--) {
            if (getItem(i).isLoaded()) {
                return i;
            }
        }
        return getCount() - 1;
    }

    /** helps offset the threshold */
    public List<Integer> getNextChunk(int direction) {
        int slicesPerChunk = getSlicesPerChunk();
        List<Integer> indexList = new ArrayList<Integer>();
        // Any direction other than -1 or 1 gives an empty list.
        switch (direction) {
        case -1:
            // scrolling down
            int startIndex = getBottomLoadedIndex() + 1;
            // Example: 20 slices, bottom loaded 7 and chunk 4 give [8, 9, 10, 11]. Fewer come back
            // when the list ends first. None come back when nothing is loaded, since the bottom
            // index then falls back to the last position.
            int endIndex = slicesPerChunk;
            for (int i = startIndex; i < getCount() && endIndex > 0; i++) {
                indexList.add(i);
                endIndex--;
            }
            break;
        case 1:
            // scrolling up
            startIndex = getTopLoadedIndex() - 1;
            endIndex = slicesPerChunk;
            for (int i = startIndex; i >= 0 && endIndex > 0; i--) {
                indexList.add(i);
                endIndex--;
            }
            break;
        }
        return indexList;
    }

    /** help offset the update index threshold */
    public List<Integer> getNextInvisibleChunk(int direction, int slicesPerChunk,
            List<Integer> visibleIndexList) {
        List<Integer> invisibleIndexList = new ArrayList<Integer>();
        // An empty visible list gives no indexes, and only direction 1 yields any.
        if (visibleIndexList.size() == 0) {
            return invisibleIndexList;
        }
        int endIndex = slicesPerChunk + visibleIndexList.size();
        switch (direction) {
        case 1:
            int startIndex = getBottomLoadedIndex();
            // Starts at the bottom loaded position itself: bottom 7, chunk 4 and 20 slices give
            // [7, 8, 9, 10]. A bottom index of 0 gives none because of the i > 0 test.
            for (int i = startIndex; i > 0 && i < getCount() && slicesPerChunk > 0; i++) {
                invisibleIndexList.add(i);
                slicesPerChunk--;
            }
            break;
        }
        return invisibleIndexList;
    }

    public void setChunkVisible() {

    }

    public void setChunkLoaded(List<Integer> indexList) {
        for (Integer index : indexList) {
            // Each index must be a valid position. Each item is marked loaded before onItemLoaded
            // may unload one at the far end.
            getData().get(index).setLoaded(true);
            onItemLoaded(index);
        }
    }

    /** fired after an item was loaded, so we keep it real tight */
    private void onItemLoaded(Integer index) {
        // if has previous loaded, set it not-loaded
        // only unload once more than 2 chunks are loaded
        int bottomIndex = getBottomLoadedIndex();
        int topIndex = getTopLoadedIndex();
        // The span counts every position between the outermost loaded items, whether loaded or
        // not.
        int distance = bottomIndex - topIndex + 1;
        Logger.d("loadedItems " + distance);
        if (distance <= getSlicesPerChunk() * 2) {
            Logger.d("we have less loaded items than " + getSlicesPerChunk() * 2);
            return;
        }
        // Unloads the end away from the new item. With 4 to 12 loaded (span 9) and 12 just loaded,
        // position 4 is unloaded. Only one item is unloaded per call.
        if (index <= topIndex) {
            getData().get(bottomIndex).setLoaded(false);
        } else {
            getData().get(topIndex).setLoaded(false);
        }

    }

    public int getSlicesPerChunk() {
        return MIN_SEGMENT_INTERVAL;
    }

}
