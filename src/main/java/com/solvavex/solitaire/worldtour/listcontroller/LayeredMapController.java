/*
 * Drives a layered map list of slices: it picks which slices to load, requests them by posting
 * StartPrefetch events with their cache keys, and locks scrolling while a chunk is in flight.
 * Calls must come in order: setData, then initList to mark the starting window as loaded and
 * prefetch it, then showList to attach the adapters. On each SegmentIndexEvent from the bus, it
 * asks the adapter for the next chunk; if one exists, it disables scrolling, posts a
 * LoadingMapSlicesEvent and prefetches. unlockScroll ends that state, and sliceList holds the
 * current chunk shared by these steps.
 */
package com.solvavex.solitaire.worldtour.listcontroller;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.event.LoadingMapSlicesEvent;
import com.solvavex.solitaire.worldtour.event.SegmentIndexEvent;
import com.solvavex.solitaire.worldtour.event.StartPrefetch;
import com.solvavex.solitaire.worldtour.model.Slice;
import com.solvavex.solitaire.worldtour.ui.adapter.CityAdapter;
import com.solvavex.solitaire.worldtour.ui.adapter.SliceAdapter;
import com.solvavex.solitaire.worldtour.ui.view.map.MultiLayerListView;
import com.solvavex.solitaire.worldtour.ui.view.map.SegmentedListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class LayeredMapController implements IMapController<Slice> {

	private final MultiLayerListView listView;
	private final SliceAdapter adapter;
	private final CityAdapter cityAdapter;
	private final WorldTour worldTour;
	
	private List<Slice> data;
	/**
	 * Blocks a second chunk from starting while one is loading; only unlockScroll resets it.
	 */
	private boolean loadingSegment = false;
	private List<Slice> sliceList = new ArrayList<Slice>();
	
	public LayeredMapController(SegmentedListView listView, SliceAdapter adapter, CityAdapter cityAdapter, WorldTour worldTour) {
		this.listView = (MultiLayerListView)listView;
		this.adapter = adapter;
		this.cityAdapter = cityAdapter;
		this.worldTour = worldTour;
		// Registering here routes SegmentIndexEvent to onSegmentIndex; onDestroy must unregister,
		// or the bus keeps delivering to this controller.
		GlobalEventBus.get().register(this);
	}

	@Override
	public void setData(List<Slice> data) {
		this.data = data;
	}

	@Override
	public void initList(int visibleIndex) {
		worldTour.setSliceList(data);
		// Counts from the end of data: with 20 slices and visibleIndex 3, the start is 16; with 5
		// slices per chunk the end would be 21, so it is clamped to 20 and the start moves back to
		// 15.
		int loadIndexFirst = data.size() - visibleIndex - 1;
		int loadIndexEnd = loadIndexFirst + adapter.getSlicesPerChunk();
		if (loadIndexEnd >= data.size()) {
			loadIndexEnd = data.size();
			loadIndexFirst = loadIndexFirst - 1;
		}

		Logger.d("visibleIndex "+visibleIndex+" start "+loadIndexFirst+" end "+(loadIndexEnd-1)+" "+data.size());
		sliceList.clear();
		// Every slice outside the window gets loaded=false, so calling initList again resets
		// earlier state.
		for (int i=0;i<data.size();i++) {
			if (i >= loadIndexFirst && i < loadIndexEnd) {
				data.get(i).setLoaded(true);
				sliceList.add(data.get(i));
			} else {
				data.get(i).setLoaded(false);
			}
		}
		loadVisibleSlices(sliceList);
	}

	@Override
	public void showList() {
		this.adapter.onDataChanged();
		cityAdapter.setData(worldTour.getPlayerInfo());
		listView.setChildAdapter(cityAdapter, 1);
		listView.setAdapter(this.adapter);
	}
	
	/**
	 * Replaces the current chunk with the slices at the given positions in data, then prefetches
	 * them; a position outside data throws.
	 */
	protected void loadVisibleIndexes(List<Integer> sliceIndexList) {
		sliceList.clear();
		for (Integer i : sliceIndexList) {
			sliceList.add(data.get(i));
		}
		
		loadVisibleSlices(sliceList);
	}
	
	/**
	 * Copies each slice's cache key, in list order, into the StartPrefetch params; an empty list
	 * posts an empty array.
	 */
	protected void loadVisibleSlices(List<Slice> sliceList) {
		
		int i=0;
		Object[] params = new Object[sliceList.size()];
		for (Slice s : sliceList) {
			params[i++] = s.getCacheKey();
		}
		
		GlobalEventBus.get().post(new StartPrefetch(this).setParams(params));
	}

	@Override
	public void onDestroy() {
		GlobalEventBus.get().unregister(this);
	}

	@Subscribe
	public void onSegmentIndex(SegmentIndexEvent event) {
		if (!loadingSegment) {
			List<Integer> sliceIndexes = adapter.getNextChunk(event.getDirection());
			
			Logger.d(" topLoaded "+adapter.getTopLoadedIndex()+" botLoaded "+adapter.getBottomLoadedIndex());
	
			// An empty chunk means nothing to load; the other branches only log, and scrolling
			// stays enabled.
			if (sliceIndexes.size() > 0) {
				loadingSegment = true;
				Logger.d("Loading chunk "+sliceIndexes);
				listView.setScrollEnabled(false);
				
				GlobalEventBus.get().post(new LoadingMapSlicesEvent(this, event.getDirection()));
				
				loadVisibleIndexes(sliceIndexes);
			} else if (event.getDirection() == SegmentIndexEvent.Direction.DOWN && event.getIndex() == event.getCount() - 1) {
				Logger.d("reached bottom of map nothing to load");
			} else {
				Logger.d("no more slices on disk, loading from CDN");
			}
		} else {
			Logger.d("already loading segment");
		}
	}

	@Override
	public void unlockScroll() {
		// Marks the chunk from the last load as loaded before scrolling is re-enabled and the
		// in-flight flag is cleared.
		for (Slice s : sliceList) {
			s.setLoaded(true);
		}
		listView.setScrollEnabled(true);
		loadingSegment = false;
		GlobalEventBus.get().post(new LoadingMapSlicesEvent(this, false));
	}
}
