/*
 * Renders adapter items as a vertical stack of full-width child views, keeping only those that
 * overlap the viewport and recycling the rest. The scroll state is two values, firstItemPosition
 * and listTop. Drags, fling frames, data changes and selections change them and then go through
 * layoutItems, which trims, refills and clamps the children before positionItems stacks them.
 * Drags and flings both end in scrollList, which then checks whether the visible range has reached
 * the loaded edge of a SegmentedAdapter. The list takes touches from its children only past the
 * touch slop or while a fling runs.
 */
package com.solvavex.solitaire.worldtour.ui.view.map;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.worldtour.event.SegmentIndexEvent;
import com.solvavex.solitaire.worldtour.ui.adapter.SegmentedAdapter;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.utils.Logger;

/**
 * vertical list of full width items (the map slices) with view recycling, drag and fling scrolling.
 * it starts at the top loaded item of a {@link SegmentedAdapter} and, when scrolling reaches the edge of
 * the loaded items, posts a {@link SegmentIndexEvent} (UP with the first visible position, DOWN with the last one)
 * subclasses get hooks when an item view is added, removed and positioned
 */
public class SegmentedListView extends AdapterView<Adapter> {

    /** the item is added below the others */
    public static final int LAYOUT_MODE_BELOW = 0;
    /** the item is added above the others (view index 0) */
    public static final int LAYOUT_MODE_ABOVE = 1;

    /**
     * RESTING between gestures, CLICK after a down still within the slop, SCROLL once the drag
     * moves the list.
     */
    private static final int TOUCH_STATE_RESTING = 0;
    private static final int TOUCH_STATE_CLICK = 1;
    private static final int TOUCH_STATE_SCROLL = 2;

    private Adapter adapter;
    private boolean dataChanged;
    private final LinkedList<View> cachedItemViews = new LinkedList<View>();

    /** adapter position of the first item view */
    private int firstItemPosition;
    /** top of the first item view */
    private int listTop;
    private int pendingSelection = INVALID_POSITION;
    private int selectedPosition = INVALID_POSITION;

    private boolean scrollEnabled = true;
    private int touchState = TOUCH_STATE_RESTING;
    private int touchStartY;
    private int lastTouchY;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private int lastFlingY;

    private int lastSegmentIndex = INVALID_POSITION;
    private int lastSegmentDirection = SegmentIndexEvent.Direction.INVALID;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change only flags the list; onLayout then recycles every child and rebinds from
            // the same firstItemPosition and listTop.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the fling has run out, which ends the frame
            // loop without re-posting.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int y = scroller.getCurrY();
            // The scroller reports an absolute offset from the fling start, so only the change
            // since the previous frame is applied.
            int dy = y - lastFlingY;
            lastFlingY = y;
            // scrollList returns true at the top or bottom or when scrolling is off, which ends
            // the fling instead of pushing against the edge.
            if (scrollList(dy)) {
                scroller.forceFinished(true);
            } else {
                ViewCompat.postOnAnimation(SegmentedListView.this, this);
            }
        }
    };

    public SegmentedListView(Context context) {
        super(context);
        initScrolling(context);
    }

    public SegmentedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrolling(context);
    }

    public SegmentedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrolling(context);
    }

    private void initScrolling(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        stopFling();
        removeAllViewsInLayout();
        cachedItemViews.clear();
        dataChanged = false;
        firstItemPosition = 0;
        listTop = 0;
        pendingSelection = INVALID_POSITION;
        selectedPosition = INVALID_POSITION;
        lastSegmentIndex = INVALID_POSITION;
        lastSegmentDirection = SegmentIndexEvent.Direction.INVALID;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            if (adapter instanceof SegmentedAdapter) {
                // start at the loaded items
                firstItemPosition = ((SegmentedAdapter) adapter).getTopLoadedIndex();
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // Children hold consecutive adapter positions from firstItemPosition, so the child index
        // is the offset; a position without a child gives null.
        if (selectedPosition >= firstItemPosition && selectedPosition <= getLastItemPosition()) {
            return getChildAt(selectedPosition - firstItemPosition);
        }
        return null;
    }

    /** shows the item at the top of the list */
    @Override
    public void setSelection(int position) {
        // Only recorded here; onLayout recycles all children before moving firstItemPosition, so
        // removal hooks still get the old positions.
        pendingSelection = position;
        selectedPosition = position;
        stopFling();
        requestLayout();
        invalidate();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        if (!enabled) {
            stopFling();
        }
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (changed || dataChanged || pendingSelection != INVALID_POSITION) {
            // rebind the items (their size depends on the list width)
            recycleAllItems();
        }
        dataChanged = false;
        if (pendingSelection != INVALID_POSITION) {
            // The requested item goes to the very top; layoutItems clamps it, e.g. 12 with 8 items
            // becomes 7, and may pull the list down to fill the bottom.
            firstItemPosition = pendingSelection;
            listTop = 0;
            pendingSelection = INVALID_POSITION;
        }
        layoutItems();
        invalidate();
    }

    /**
     * removes the items out of sight, fills the list up and down, keeps it inside its bounds and positions the items
     * @return true if the list was stopped at its top or bottom
     */
    private boolean layoutItems() {
        // An empty adapter clears the list and reports an edge so a fling stops.
        int count = adapter.getCount();
        if (count == 0) {
            recycleAllItems();
            firstItemPosition = 0;
            listTop = 0;
            return true;
        }
        // Rebuilding from nothing: clamp the start so getView only gets positions inside the
        // adapter and the first item never starts below the top.
        if (getChildCount() == 0) {
            firstItemPosition = Math.max(0, Math.min(firstItemPosition, count - 1));
            listTop = Math.min(listTop, 0);
        }
        boolean atEdge = false;
        // Trimming first keeps one anchor child; filling down and then up covers any gap the
        // scroll opened.
        removeNonVisibleItems();
        fillDown();
        fillUp();
        int bottom = getItemsBottom();
        // The last item ends above the bottom edge, so the list slides down by the gap: height
        // 1000, listTop -300 and two 600px items give bottom 900, so listTop becomes -200.
        if (getLastItemPosition() == count - 1 && bottom < getHeight()) {
            listTop += getHeight() - bottom;
            atEdge = true;
            fillUp();
        }
        // Checked after the bottom case so short content sticks to the top: one 600px item in a
        // 1000px view moves to listTop 400, then back to 0.
        if (firstItemPosition == 0 && listTop > 0) {
            listTop = 0;
            atEdge = true;
            fillDown();
        }
        positionItems();
        return atEdge;
    }

    /**
     * Trims hidden items at both ends but stops at one child, so firstItemPosition and listTop
     * stay tied to a real view.
     */
    private void removeNonVisibleItems() {
        // above the top
        while (getChildCount() > 1) {
            View first = getChildAt(0);
            int height = first.getMeasuredHeight();
            // An item whose bottom is at or above 0 is fully hidden; dropping it moves listTop
            // down by its height so the next item keeps its place.
            if (listTop + height > 0) {
                break;
            }
            removeItem(first, firstItemPosition);
            firstItemPosition++;
            listTop += height;
        }
        // below the bottom
        while (getChildCount() > 1) {
            View last = getChildAt(getChildCount() - 1);
            // Removes the last item while its top, the items bottom minus its own height, is at or
            // below the view's bottom edge.
            if (getItemsBottom() - last.getMeasuredHeight() < getHeight()) {
                break;
            }
            removeItem(last, getLastItemPosition());
        }
    }

    private void fillDown() {
        int bottom = getItemsBottom();
        // With no children getLastItemPosition is firstItemPosition - 1, so filling starts at
        // firstItemPosition itself.
        int position = getLastItemPosition() + 1;
        while (bottom < getHeight() && position < adapter.getCount()) {
            View child = addItem(position, LAYOUT_MODE_BELOW);
            bottom += child.getMeasuredHeight();
            position++;
        }
    }

    private void fillUp() {
        // Each prepended item shifts listTop up by its measured height, which is why addItem must
        // measure before returning.
        while (listTop > 0 && firstItemPosition > 0) {
            firstItemPosition--;
            View child = addItem(firstItemPosition, LAYOUT_MODE_ABOVE);
            listTop -= child.getMeasuredHeight();
        }
    }

    private View addItem(int position, int layoutMode) {
        // A cached view is offered for reuse; whatever view the adapter returns is the one added.
        View child = adapter.getView(position, getCachedView(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // preventRequestLayout lets a child be added during layout without scheduling another
        // pass; index 0 puts it above the others, -1 appends it.
        addViewInLayout(child, layoutMode == LAYOUT_MODE_ABOVE ? 0 : -1, params, true);
        measureItem(child);
        onChildAdded(child, position, layoutMode);
        return child;
    }

    private void removeItem(View child, int position) {
        removeViewInLayout(child);
        cacheView(child);
        onChildRemoved(child, position);
    }

    private void recycleAllItems() {
        // Removing from the end keeps getLastItemPosition, recomputed each time, right for every
        // removed child, while firstItemPosition stays for the rebuild.
        while (getChildCount() > 0) {
            removeItem(getChildAt(getChildCount() - 1), getLastItemPosition());
        }
    }

    private void measureItem(View child) {
        // Width is forced to the list width and height left free, so each item is as tall as its
        // content measures.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private int getLastItemPosition() {
        return firstItemPosition + getChildCount() - 1;
    }

    private int getItemsBottom() {
        int bottom = listTop;
        for (int i = 0; i < getChildCount(); i++) {
            bottom += getChildAt(i).getMeasuredHeight();
        }
        return bottom;
    }

    /** lays the item views out one below the other, from the list top */
    protected void positionItems() {
        // Used as a mutable holder: onChildPositioned may change it, and the next item goes at its
        // value after the hook plus this item's height.
        AtomicInteger top = new AtomicInteger(listTop);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children that requested layout since being added are remeasured so stacking uses
            // their current heights.
            if (child.isLayoutRequested()) {
                measureItem(child);
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int left = (getWidth() - width) / 2;
            child.layout(left, top.get(), left + width, top.get() + height);
            onChildPositioned(child, top, i, childCount);
            top.addAndGet(height);
        }
    }

    /**
     * called after an item view was added
     * @param layoutMode {@link #LAYOUT_MODE_ABOVE} if it was added above the others, else {@link #LAYOUT_MODE_BELOW}
     */
    protected void onChildAdded(View child, int adapterIndex, int layoutMode) {
    }

    /** called after an item view was removed and cached */
    protected void onChildRemoved(View child, int adapterIndex) {
    }

    /**
     * called after an item view was laid out
     * @param top the top of the item, the next one is placed below it
     * @param childIndex index of the item view, childCount - 1 for the last one
     */
    protected void onChildPositioned(View child, AtomicInteger top, int childIndex, int childCount) {
    }

    protected View getCachedView() {
        return cachedItemViews.isEmpty() ? null : cachedItemViews.removeFirst();
    }

    protected void cacheView(View child) {
        cachedItemViews.addLast(child);
    }

    /**
     * moves the items by dy pixels
     * @return true if the list can't scroll (further) that way
     */
    private boolean scrollList(int dy) {
        if (!scrollEnabled || adapter == null || getChildCount() == 0) {
            return true;
        }
        // Positive dy moves the content down, revealing items above; layoutItems then trims, fills
        // and clamps around the new listTop.
        listTop += dy;
        boolean atEdge = layoutItems();
        invalidate();
        checkSegmentIndex(dy);
        return atEdge;
    }

    /** tells when the visible items reach the edge of the loaded ones */
    private void checkSegmentIndex(int dy) {
        if (dy == 0 || !(adapter instanceof SegmentedAdapter) || getChildCount() == 0) {
            return;
        }
        SegmentedAdapter segmentedAdapter = (SegmentedAdapter) adapter;
        int index;
        int direction;
        if (dy > 0) {
            // moving to the items above
            index = firstItemPosition;
            // Fires only once the first visible item reaches the top loaded index: with that index
            // at 10, first visible 11 returns and 10 posts UP.
            if (index > segmentedAdapter.getTopLoadedIndex()) {
                return;
            }
            direction = SegmentIndexEvent.Direction.UP;
        } else {
            index = getLastItemPosition();
            if (index < segmentedAdapter.getBottomLoadedIndex()) {
                return;
            }
            direction = SegmentIndexEvent.Direction.DOWN;
        }
        // Scrolling on at the same edge keeps index and direction, so the event goes out once;
        // reaching the next item posts again.
        if (index == lastSegmentIndex && direction == lastSegmentDirection) {
            return;
        }
        lastSegmentIndex = index;
        lastSegmentDirection = direction;
        Logger.d("segment index " + index + " direction " + direction + " count " + adapter.getCount());
        GlobalEventBus.get().post(new SegmentIndexEvent(this, index, adapter.getCount(), direction));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // a touch during a fling stops it and doesn't reach the items
            boolean flinging = !scroller.isFinished();
            // The fling state is read before startTouch, which stops the fling and would hide it.
            startTouch(event);
            return flinging;
        case MotionEvent.ACTION_MOVE:
            // Takes the gesture from the children only once the finger has moved past the touch
            // slop with scrolling enabled.
            return startScrollIfNeeded(event);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            endTouch();
            return false;
        default:
            return touchState == TOUCH_STATE_SCROLL;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || getChildCount() == 0) {
            return false;
        }
        trackVelocity(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            startTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchState == TOUCH_STATE_CLICK) {
                startScrollIfNeeded(event);
            }
            if (touchState == TOUCH_STATE_SCROLL) {
                int y = (int) event.getY();
                // Applies only the move since the previous event; the first scrolling move applies
                // 0 because startScrollIfNeeded set lastTouchY to this y, so crossing the slop
                // causes no jump.
                scrollList(y - lastTouchY);
                lastTouchY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLL && scrollEnabled && velocityTracker != null) {
                // Velocity in pixels per second, capped at the system maximum; it must be read
                // before endTouch recycles the tracker.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    fling(velocity);
                }
            }
            endTouch();
            break;
        case MotionEvent.ACTION_CANCEL:
            endTouch();
            break;
        }
        return true;
    }

    private void startTouch(MotionEvent event) {
        stopFling();
        touchStartY = (int) event.getY();
        lastTouchY = touchStartY;
        touchState = TOUCH_STATE_CLICK;
    }

    private boolean startScrollIfNeeded(MotionEvent event) {
        int y = (int) event.getY();
        if (touchState != TOUCH_STATE_SCROLL && scrollEnabled && Math.abs(y - touchStartY) > touchSlop) {
            touchState = TOUCH_STATE_SCROLL;
            lastTouchY = y;
        }
        return touchState == TOUCH_STATE_SCROLL;
    }

    private void endTouch() {
        touchState = TOUCH_STATE_RESTING;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void fling(int velocityY) {
        stopFling();
        // The scroller starts at 0 with unlimited bounds, so it never clamps; the list's own edges
        // stop the fling through scrollList.
        lastFlingY = 0;
        // A positive velocity gives rising y, the same sign a drag uses, so content keeps moving
        // the dragged way.
        scroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        ViewCompat.postOnAnimation(this, flingRunnable);
    }

    private void stopFling() {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        removeCallbacks(flingRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the frame loop so a fling does not outlive the list's time in the window.
        stopFling();
        super.onDetachedFromWindow();
    }
}
