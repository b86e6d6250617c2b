/*
 * Stacks card views vertically so each card peeks out below the one before it, with an optional
 * background view kept at child index 0 beneath the pile. Cards arrive through a CardContainer:
 * setCardContainer adds views for the cards already there, and its event bus then adds, removes or
 * re-adds views as the container changes. onMeasure works out each card's gap from the card above
 * and stores it in that child's LayoutParams.offset, and onLayout only reads those gaps, so a
 * measure pass must come before layout. nextChildTop reports where one more card would land.
 */
package com.solvavex.solitaire.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.build.Config;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardRemovedEvent;
import com.solvavex.solitaire.game.events.InvalidateEvent;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.squareup.otto.Subscribe;

public class CardPileLayout extends ViewGroup {

	/**
	 * Fractions of a card's measured height, used for the gaps when percentage spacing is active
	 * (see hasPercentageOffset).
	 */
	public final static float DEFAULT_CHILD_OFFSET_PERCENT_PORTRAIT = 0.21875f;
	public final static float DEFAULT_CHILD_OFFSET_PERCENT_LANDSCAPE = 0.1875f;
	public final static float DEFAULT_CHILD_OFFSET_PERCENT = DEFAULT_CHILD_OFFSET_PERCENT_LANDSCAPE;

	/**
	 * Base gap in pixels, replaced by the childrenOffset dimension attribute when the XML sets it;
	 * zero collapses the pile to its top card.
	 */
	private float childrenOffset = 20;
	/**
	 * Zero keeps the fixed-pixel gaps; init sets it only on tablets.
	 */
	private float childrenOffsetPercent = 0f;
	protected View backgroundView;

	private int contentWidth;
	private int contentHeight;

	private int lastWidthSpec;
	private int lastHeightSpec;

	/**
	 * Rebuilt on every onMeasure from the gaps of all stacked cards plus the gap a further card
	 * would get.
	 */
	private int nextChildTop = 0;

	protected boolean layoutDone = false;
	private boolean glow;
	private Paint glowPaint;

	private CardContainer cardContainer;
	private CardViewManager cardViewManager;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Distance from the previous stacked child's top to this child's top, written in onMeasure
		 * and consumed in onLayout.
		 */
		public float offset;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	// constructors
	public CardPileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CardPileLayout, 0, 0);

		try {
			// Falls back to the current value (20) when the attribute is absent; recycle runs in
			// finally so the TypedArray is returned even if reading fails.
			childrenOffset = a
					.getDimension(R.styleable.CardPileLayout_childrenOffset,
							childrenOffset);
		} finally {
			a.recycle();
		}
		init(context);
	}

	public CardPileLayout(Context context) {
		super(context);
		init(context);
	}

	private void setChildOffsetPercent(float percent) {
		this.childrenOffsetPercent = percent;
	}

	private void init(Context context) {
		glow = false;
		// TODO: set color as res/value
		glowPaint = new Paint();
		glowPaint.setColor(0x99cc);
		// setAlpha replaces the alpha part of the color set just before.
		glowPaint.setAlpha(100);

		// Only tablets switch to height-based gaps; other devices keep the fixed childrenOffset.
		if (Config.isUiTablet(context)) {
			setChildOffsetPercent(DEFAULT_CHILD_OFFSET_PERCENT);
		}
	}

	public void setGlow(boolean glow) {
		this.glow = glow;
	}

	/**
	 * The background goes in at index 0 because onMeasure and onLayout skip index 0 whenever
	 * backgroundView is set, so it never takes part in the stacking.
	 */
	public void setBackgroundView(View background) {
		if (backgroundView != null) {
			removeView(backgroundView);
		}
		backgroundView = background;
		background.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(background, 0);
	}

	public float getChildrenOffset() {
		return childrenOffset;
	}

	public void setChildrenOffset(float childrenOffset) {
		this.childrenOffset = childrenOffset;
	}

	public void setCardViewManager(CardViewManager cardViewManager) {
		this.cardViewManager = cardViewManager;
	}

	public CardContainer getCardContainer() {
		return cardContainer;
	}

	/**
	 * Existing cards are added before registering on the bus; with no bus the view shows only the
	 * cards present now and never updates.
	 */
	public void setCardContainer(CardContainer cardContainer) {
		this.cardContainer = cardContainer;
		this.cardContainer.setView(this);
		for (Card card : cardContainer.getAllCards()) {
			addCard(card);
		}
		if (cardContainer.getEventBus() != null) {
			cardContainer.getEventBus().register(this);
		}
	}

	@Subscribe
	public void onCardAdded(CardAddedEvent event) {
		addCard(event.card);
	}

	@Subscribe
	public void onCardRemoved(CardRemovedEvent event) {
		removeView(event.card.getCardView());
	}

	/**
	 * Re-adding every card moves each view to the end in container order; addCard detaches it
	 * first, so views are reordered, not duplicated.
	 */
	@Subscribe
	public void onContainerInvalidated(InvalidateEvent event) {
		for (Card card : cardContainer.getAllCards()) {
			addCard(card);
		}
	}

	/**
	 * The card view is built lazily, and detached from any old parent first because
	 * ViewGroup.addView rejects a child that already has a parent.
	 */
	private void addCard(Card card) {
		if (card.getCardView() == null) {
			cardViewManager.buildViewForCard(card);
		}
		card.getCardView().removeFromParent();
		addView(card.getCardView());
	}

	public int getNextChildTop() {
		return nextChildTop;
	}

	public boolean isLayoutDone() {
		return layoutDone;
	}

	/**
	 * Forces onMeasure(), onLayout() and draw() to be called.
	 */
	@SuppressLint("WrongCall")
	public void forceLayoutRefresh() {
		// Calls the measure and layout hooks directly with the last specs so offsets and positions
		// update at once; onLayout ignores its arguments, so the zeros are harmless, and
		// requestLayout still schedules a normal pass.
		onMeasure(lastWidthSpec, lastHeightSpec);
		onLayout(true, 0, 0, 0, 0);
		requestLayout();
	}

	/**
	 * Hook for subclasses; the default lets children pick their own height regardless of the
	 * parent's height spec.
	 */
	protected int childHeightModeUnspecified(int heightMeasureSpec) {
		return MeasureSpec.UNSPECIFIED;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		lastWidthSpec = widthMeasureSpec;
		lastHeightSpec = heightMeasureSpec;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		int paddingX = getPaddingLeft() + getPaddingRight();
		int paddingY = getPaddingTop() + getPaddingBottom();

		int width = MeasureSpec.getSize(widthMeasureSpec) - paddingX;
		int height = MeasureSpec.getSize(heightMeasureSpec) - paddingY;

		int widthChildMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				widthMode);
		int heightChildMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				childHeightModeUnspecified(heightMeasureSpec));

		contentHeight = 0;
		contentWidth = 0;

		int startIndex = 0;
		int count = getChildCount();
		int currentTop = 0;

		if (backgroundView != null) {
			backgroundView.measure(widthChildMeasureSpec,
					heightChildMeasureSpec);
			contentWidth = Math.max(contentWidth,
					backgroundView.getMeasuredWidth());
			contentHeight = Math.max(contentHeight,
					backgroundView.getMeasuredHeight());
			startIndex = 1;
		}

		boolean nextFaceUpIsFirst = true;
		// With no gap, only the last child is measured and placed, so the pile shows just its top
		// card.
		if (childrenOffset == 0f) {
			startIndex = count - 1;
		}

		View previousChild = null;
		nextChildTop = 0;

		for (int i = startIndex; i < count; i++) {
			View child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}

			child.measure(widthChildMeasureSpec, heightChildMeasureSpec);

			LayoutParams childParams = ((LayoutParams) child.getLayoutParams());

			// Gap rules with childrenOffset 20 and no percentage: after a face-down card 4, after
			// the first face-up card 20, after later face-up cards 10. Cards down, down, up, up,
			// up get gaps 0, 4, 4, 20, 10.
			if (previousChild != null) {
				if (previousChild instanceof PlayingCardView) {
					if (((PlayingCardView) previousChild).isFaceDown()) {
						childParams.offset = childrenOffset * 0.20f;
					} else if (nextFaceUpIsFirst) {
						nextFaceUpIsFirst = false;
						if (hasPercentageOffset()) {
							// The first face-up card's successor gets twice the fraction, e.g.
							// 0.1875 * 2 * 100px = 37.5; currentTop is an int, so += truncates it
							// to 37.
							childParams.offset = childrenOffsetPercent * 2
									* child.getMeasuredHeight();
						} else {
							childParams.offset = childrenOffset;
						}
					} else {
						if (hasPercentageOffset()) {
							childParams.offset = childrenOffsetPercent
									* child.getMeasuredHeight();
						} else {
							childParams.offset = childrenOffset * 0.5f;
						}
					}
				} else {
					childParams.offset = childrenOffset;
				}
			} else {
				// The first stacked child is pushed down by the top padding.
				childParams.offset = getPaddingTop();
			}
			currentTop += childParams.offset;

			contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
			contentHeight = Math.max(contentHeight,
					child.getMeasuredHeight() + currentTop);

			previousChild = child;
		}

		// Adds the gap a card following the current top card would get, so nextChildTop points at
		// where a newly added card would land.
		if (previousChild != null) {
			if (previousChild instanceof PlayingCardView) {
				if (((PlayingCardView) previousChild).isFaceDown()) {
					currentTop += childrenOffset * 0.2f;
				} else if (nextFaceUpIsFirst) {
					if (hasPercentageOffset()) {
						currentTop += childrenOffsetPercent * 2
								* previousChild.getMeasuredHeight();
					} else {
						currentTop += childrenOffset;
					}
				} else {
					if (hasPercentageOffset()) {
						currentTop += childrenOffsetPercent
								* previousChild.getMeasuredHeight();
					} else {
						currentTop += childrenOffset * 0.5f;
					}
				}
			} else {
				currentTop += childrenOffset;
			}
		}

		// nextChildTop was reset to 0 above, so this amounts to an assignment.
		nextChildTop += currentTop;

		contentWidth += getPaddingLeft() + getPaddingRight();
		contentHeight += getPaddingTop() + getPaddingBottom();

		contentWidth = Math.max(contentWidth, getSuggestedMinimumWidth());
		contentHeight = Math.max(contentHeight, getSuggestedMinimumHeight());

		// resolveSize keeps the content size within an EXACTLY or AT_MOST parent spec.
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
				resolveSize(contentHeight, heightMeasureSpec));
	}

	private boolean hasPercentageOffset() {
		// Percentage spacing also needs a positive childrenOffset, so setting the offset to zero
		// turns both modes off.
		return childrenOffsetPercent > 0f && childrenOffset > 0f;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {
		// Reuses the offsets from the last onMeasure; each child is left-aligned at the left
		// padding and is its measured width minus the right padding wide.
		int startIndex = 0;
		int count = getChildCount();
		int currentTop = getPaddingTop();

		if (backgroundView != null) {
			backgroundView.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + backgroundView.getMeasuredWidth()
							- getPaddingRight(),
					getPaddingTop() + backgroundView.getMeasuredHeight());
			startIndex = 1;
		}

		// Mirrors onMeasure: only the top card gets new bounds, and the other children keep
		// whatever bounds they last had.
		if (childrenOffset == 0f) {
			startIndex = count - 1;
		}

		for (int i = startIndex; i < count; i++) {
			View child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE) {
				continue;
			}

			LayoutParams childParams = (LayoutParams) child.getLayoutParams();

			int currentLeft = getPaddingLeft();
			// Each offset is truncated on its own here, so the placed tops can differ by a few
			// pixels from the float sums in onMeasure.
			currentTop += (int) childParams.offset;

			child.layout(currentLeft, currentTop, currentLeft
					+ child.getMeasuredWidth() - getPaddingRight(), currentTop
					+ child.getMeasuredHeight());
		}

		layoutDone = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams l) {
		// Keeps the LayoutParams casts in onMeasure and onLayout valid; foreign params are
		// converted by generateLayoutParams.
		return l instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams l) {
		return new LayoutParams(l);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	public boolean isGlow() {
		return glow;
	}

	public Paint getGlowPaint() {
		return glowPaint;
	}
}
