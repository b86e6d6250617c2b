/*
 * Lets each slice row of the segmented map list carry extra views on higher layers: layer 0 holds
 * slices, layer 1 cities and layer 2 the animated cloud bands, all direct children of this one
 * ViewGroup. A view's layer is found by testing it against the class registered for that layer.
 * The plain getChildCount and getChildAt are narrowed to layer 0, while the full child list is
 * read through super. When the base list adds, removes or positions a slice, the hooks here
 * create, recycle or place the child-adapter views tied to it, and after the last position the
 * clouds are placed; drawing order puts whole layers one after another, slices first.
 */
package com.solvavex.solitaire.worldtour.ui.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.solvavex.solitaire.worldtour.model.CloudProperty;
import com.solvavex.solitaire.worldtour.ui.adapter.IChildAdapter;
import com.solvavex.solitaire.worldtour.ui.adapter.RelativePositionedViewHolder;
import com.solvavex.solitaire.worldtour.ui.adapter.SliceAdapter;
import com.solvavex.solitaire.worldtour.ui.adapter.SliceViewHolder;
import com.solvavex.solitaire.worldtour.ui.view.CloudAnimatedView;
import com.solvavex.solitaire.worldtour.ui.view.city.CityView;
import com.solvavex.solitaire.worldtour.ui.view.slice.SliceHolderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.utils.Logger;

public class MultiLayerListView extends SegmentedListView {
    public static final int LAYER_MAP = 0;
    public static final int LAYER_CITY = 1;

    private static final int LAYER_CLOUD = 2;
    /**
     * Cloud captions are handed out to these bands in order, and any bands left over are parked
     * below the view.
     */
    public static final int MAX_CLOUD_VIEWS = 2;



    /**
     * Scratch map from drawing position to child index, rebuilt on every getChildDrawingOrder
     * call.
     */
    Map<Integer, Integer> drawingOrderMap = new HashMap<>(30);
    Map<Integer, Class> layerViewClasses = new HashMap<>();
    /**
     * Only layers with an entry here get per-slice views in the add, remove and position hooks;
     * cloud bands come from init instead.
     */
    Map<Integer, IChildAdapter> childAdapterMap = new HashMap<>();
    Map<Integer, LinkedList<View>> cachedViewsMap = new HashMap<>(4);


    public MultiLayerListView(Context context) {
        super(context);
    }

    public MultiLayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLayerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from setAdapter, so the adapter is already set; it registers the three layer classes
     * and then creates the cloud bands, each sized from this list's current width.
     */
    protected void init() {
        // Without this, getChildDrawingOrder is not consulted and children draw in plain index
        // order.
        setChildrenDrawingOrderEnabled(true);
        setLayerViewClass(SliceHolderView.class, 0);
        setLayerViewClass(CityView.class, 1);
        setLayerViewClass(CloudAnimatedView.class,LAYER_CLOUD);
        for(int i = 0; i < MAX_CLOUD_VIEWS; i++) {
            CloudAnimatedView cloudHolder = new CloudAnimatedView(getContext());
            addCloudView(cloudHolder);
        }
        setClipChildren(false);
    }

    public void addCloudView(CloudAnimatedView cloudHolder){
        // attachView produces the measured strip widths that animateClouds reads, so this order is
        // required.
        cloudHolder.attachView(this);
        cloudHolder.animateClouds();
    }

    /**
     * Public bridge to the protected addViewInLayout, used by CloudAnimatedView to insert itself;
     * with preventRequestLayout true no new layout pass is requested.
     */
    public void _addViewInLayout(View child, int index, ViewGroup.LayoutParams params,
                               boolean preventRequestLayout) {
        addViewInLayout(child,index, params, preventRequestLayout);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        init();
    }

    private void addAndMeasureChild(View child, int layoutMode) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // layout mode 1 inserts the child at the front
        final int index = layoutMode == 1 ? 0 : -1;
        // After adding, the child is measured UNSPECIFIED both ways so it takes its preferred
        // size, which onChildPositioned later reads as its width and height.
        addViewInLayout(child, index, params, true);
        /* Measure child before it is laid out */
        child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onChildAdded(final View slice, int adapterIndex, int layoutMode) {
        super.onChildAdded(slice, adapterIndex, layoutMode);
        SliceViewHolder slicetag = ((SliceViewHolder)slice.getTag());
        for (int layer : childAdapterMap.keySet()) {
            IChildAdapter childAdapter = childAdapterMap.get(layer);
            // Child adapters count slices in reverse: with 10 items, adapter index 0 is passed as
            // 9 and index 9 as 0; start and end are inclusive item indices.
            int startIndex = childAdapter.getStartIndex(getAdapter().getCount() - adapterIndex - 1);
            int endIndex = childAdapter.getEndIndex(getAdapter().getCount() - adapterIndex - 1);
            for (int i = startIndex; i <= endIndex; i++) {
                // The adapter is offered a view from this layer's reuse queue, or null when the
                // queue is empty.
                View childView = childAdapter.getView(i, getCachedView(layer), this);
                addAndMeasureChild(childView, layoutMode);
            }
        }
    }



    @Override
    protected void onChildRemoved(View removedChild, int adapterIndex) {
        super.onChildRemoved(removedChild, adapterIndex);
        SliceViewHolder slicetag = ((SliceViewHolder)removedChild.getTag());
        List<View> toBeRemoved = new ArrayList<>();
        // detach views of child layers or cache them if they are no longer of interest
        for (int layer : childAdapterMap.keySet()) {
            IChildAdapter childAdapter = childAdapterMap.get(layer);
            int startIndex = childAdapter.getStartIndex(getAdapter().getCount() - adapterIndex - 1);
            int endIndex = childAdapter.getEndIndex(getAdapter().getCount() - adapterIndex - 1);
            // Matching views are collected first and removed afterwards, since removing during
            // this scan would shift the per-layer indices and skip the next view.
            for (int i = 0; i < getChildCount(layer); i++) {
                View child = getChildAt(i, getViewClass(layer));
                RelativePositionedViewHolder childViewTag = (RelativePositionedViewHolder) child.getTag();
                int cityAdapterIndex = childViewTag.getAdapterIndex();
                if (cityAdapterIndex >= startIndex && cityAdapterIndex <= endIndex) {
                    toBeRemoved.add(child);
                }
            }
            for (View view : toBeRemoved) {
                removeViewInLayout(view);
                cacheView(view, layer);
            }
        }


    }

    @Override
    protected void onChildPositioned(View slice, AtomicInteger top, int adapterIndex, int adapterCount) {
        super.onChildPositioned(slice, top, adapterIndex, adapterCount);
        SliceViewHolder viewHolder = ((SliceViewHolder) slice.getTag());
        for(int layer : childAdapterMap.keySet()) {
            IChildAdapter childAdapter = childAdapterMap.get(layer);
            int startIndex = childAdapter.getStartIndex(getAdapter().getCount() - viewHolder.getAdapterIndex() - 1);
            int endIndex = childAdapter.getEndIndex(getAdapter().getCount() - viewHolder.getAdapterIndex() - 1);
            for(int i = 0; i < getChildCount(layer); i++) {
                View child = getChildAt(i, getViewClass(layer));
                RelativePositionedViewHolder childViewTag = (RelativePositionedViewHolder)child.getTag();
                if(childViewTag.getAdapterIndex() >= startIndex && childViewTag.getAdapterIndex() <= endIndex) {
                    /* Layout children */
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    // Tags hold X and Y as fractions of the slice size: a slice at left 0, top
                    // 500, 1080 wide and 2000 high with X 0.25 and Y 0.1 puts the child at left
                    // 270, top 700.
                    int childLeft = slice.getLeft() + (int) (childViewTag.getX() * slice.getWidth());
                    int childTop = slice.getTop() + (int) (childViewTag.getY() * slice.getHeight());

                    child.layout(childLeft, childTop , childLeft + childWidth, childTop + childHeight);

                }
            }
        }

        if(adapterIndex == adapterCount - 1){
            //place cloud texts
            int cloudIndex = 0;
            for (int i = 0; i < adapterCount; i++) {
                View child = getChildAt(i);
                SliceViewHolder viewTag = ((SliceViewHolder)child.getTag());
                // Looked up by the slice's own adapter index; a slice with no entry gets no cloud.
                CloudProperty cloudProperties = ((SliceAdapter)getAdapter()).getCloudProperties().get(viewTag.getAdapterIndex());
                if(cloudProperties != null) {
                    CloudAnimatedView cloudText = (CloudAnimatedView) getChildAt(cloudIndex, getViewClass(LAYER_CLOUD));
                    cloudText.getCloudText().setText(cloudProperties.getText());
                    // Centred on the slice's top edge when the property names this slice as its
                    // top index, otherwise on its bottom edge.
                    positionCloud(cloudText, cloudProperties.getAdapterIndexTop() == viewTag.getAdapterIndex()?child.getTop():child.getBottom());
                    cloudIndex++;
                    i++;//skip a slice item since the next one will be also covercloud
                }
            }

            //position cloud views
            //remaining cloud views
            for(int i = cloudIndex; i < getChildCount(LAYER_CLOUD); i++) {

                CloudAnimatedView cloudView = ((CloudAnimatedView) getChildAt(i, getViewClass(LAYER_CLOUD)));
                // The target is one band height below the bottom edge, so after centring the band
                // sits fully off screen: a 1920-pixel view and a 257-pixel band give 2177, then
                // top 2049.
                positionCloud(cloudView, getHeight() + cloudView.getMeasuredHeight());
            }

        }
    }

    /**
     * Centres the band on the given y at its measured size, pinned to the left edge: y 1000 with
     * height 257 gives top 872 and bottom 1129, as 257/2 truncates to 128.
     */
    protected void positionCloud(CloudAnimatedView cloud, int top){
        int width = cloud.getMeasuredWidth();
        int height = cloud.getMeasuredHeight();
        top = top - height/2;
        cloud.layout(0, top, width , top + height );
        Logger.d("positionCLoud " + cloud + " at " + top );
    }

    @Override
    protected void positionItems() {
        super.positionItems();
    }

    @Override
    public int getChildCount() {
        return getChildCountFirstLayer();
    }

    @Override
    public View getChildAt(int index) {
        return getChildAt(index, getViewClass(0));
    }

    /**
     * Returns the index-th child that is an instance of viewType, subclasses included, or null
     * when fewer match.
     */
    public View getChildAt(int index, Class viewType) {
        int firstLayerIndex = 0;
        for(int i = 0; i < super.getChildCount(); i++) {
            View child = super.getChildAt(i);
            if(viewType.isInstance(child)) {
                if(firstLayerIndex == index) {
                    return child;
                } else {
                    firstLayerIndex++;
                }
            }
        }
        return null;
    }

    protected Class getViewClass(int layerNumber) {
        return layerViewClasses.get(layerNumber);
    }

    public void setLayerViewClass(Class firstLayerViewClass, int layerNum) {
        layerViewClasses.put(layerNum, firstLayerViewClass);
    }

    public void setChildAdapter(IChildAdapter childAdapter, int layerNum) {
        childAdapterMap.put(layerNum, childAdapter);
    }

    public int getChildCountFirstLayer() {
        return getChildCountOfType(getViewClass(0));
    }

    public int getChildCount(int layer) {
        return getChildCountOfType(getViewClass(layer));
    }

    public int getChildCountOfType(Class viewType) {
        int ret = 0;
        for(int i = 0; i < super.getChildCount(); i++) {
            View child = super.getChildAt(i);
            if(viewType.isInstance(child))
                ret++;
        }
        return ret;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // draw the layers in order: all children of layer 0 first, then layer 1, and so on
        drawingOrderMap.clear();
        // Layers are walked from 0 up to the map size, so layer numbers must run 0..n-1 without
        // gaps, and matching here uses exact class equality. With children [slice, city, slice,
        // cloud], drawing positions 0, 1, 2, 3 map to indices 0, 2, 1, 3.
        int currentIndex = 0;
        for(int layer = 0; layer < layerViewClasses.size(); layer++) {
            for(int childIndex = 0; childIndex < childCount; childIndex++) {
                if(super.getChildAt(childIndex).getClass().equals(layerViewClasses.get(layer))) {
                    drawingOrderMap.put(currentIndex++, childIndex);
                }
            }
        }
        return drawingOrderMap.get(i);
    }

    /**
     * The inherited single-cache hooks route to layer 0, the slice layer.
     */
    @Override
    protected View getCachedView() {
        return getCachedView(0);
    }

    protected View getCachedView(int layer) {
        // Takes from the front while cacheView appends to the back, so views are reused oldest
        // first; null tells the adapter to build a new view.
        return (cachedViewsMap.get(layer) == null || cachedViewsMap.get(layer).size() == 0)?null:cachedViewsMap.get(layer).removeFirst();
    }

    @Override
    protected void cacheView(View child) {
        cacheView(child, 0);
    }

    protected void cacheView(View child, int layer) {
        if(cachedViewsMap.get(layer) == null) {
            cachedViewsMap.put(layer, new LinkedList<View>());
        }
        cachedViewsMap.get(layer).addLast(child);
    }

}
