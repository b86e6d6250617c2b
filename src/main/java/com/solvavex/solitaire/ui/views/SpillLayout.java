/*
 * Assembles its children from custom attributes: a background frame, vertically centered at the
 * XML layout height, that holds an optionally inflated inner layout; a left image at the parent's
 * left edge; and a right image placed inside the frame when it exists, or at the parent's right
 * edge otherwise. After each measure, the frame is shifted right by half the left image's width so
 * that image overlaps its start, and the inner layout gets the same amount as right padding.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;

public class SpillLayout extends RelativeLayout {

	ImageView imgSpillLeft;

	FrameLayout mBackground;
	View mLayoutInside;

	/**
	 * Replaced by android:layout_height in pixels when that value is a dimension; it also sets the
	 * frame's height.
	 */
	int mParentHeightAttr = LayoutParams.WRAP_CONTENT;
	int imgInsideLeftId;
	int imgInsideRightId;
	int imgSpillLeftId;
	int imgSpillRightId;
	int spillBackgroundId;

	int layoutInside;

	int mLeftOffset;

	public SpillLayout(Context context) {
		super(context);
		init(null);
	}

	public SpillLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public SpillLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	int[] attrsArray = { android.R.attr.id, // 0
			android.R.attr.background, // 1
			android.R.attr.layout_width, // 2
			android.R.attr.layout_height, // 3
	};

	public void init(AttributeSet attrs) {
		if (attrs != null) {

			TypedArray attributes = getContext().obtainStyledAttributes(attrs,
					R.styleable.SpillLayout, 0, 0);

			// These are positions in the SpillLayout styleable; an unset attribute reads 0, which
			// setResources treats as absent.
			imgInsideLeftId = attributes.getResourceId(2, 0);
			imgInsideRightId = attributes.getResourceId(3, 0);
			imgSpillRightId = attributes.getResourceId(1, 0);
			imgSpillLeftId = attributes.getResourceId(0, 0);
			spillBackgroundId = attributes.getResourceId(4, 0);
			layoutInside = attributes.getResourceId(5, 0);

			TypedArray a = getContext().obtainStyledAttributes(attrs, attrsArray);
			try {
				mParentHeightAttr = a.getDimensionPixelSize(3, LayoutParams.WRAP_CONTENT);
			} catch (Exception e) {
				// keep the default when layout_height is not a dimension
			}
		}
		// With null attributes every id is 0, so no children are added.
		setResources();
	}

	private void setResources() {

		if (isInEditMode()) {
			return;
		}

		if (layoutInside != 0) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so it goes into the frame with the frame's default layout
			// params.
			mLayoutInside = li.inflate(layoutInside, null, false);
		}

		if (spillBackgroundId != 0) {
			mBackground = new FrameLayout(getContext());
			mBackground.setBackgroundResource(spillBackgroundId);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mParentHeightAttr);
			// center vertically
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			// The inner layout is attached only through this frame; without a background it is
			// inflated but never added.
			if (mLayoutInside != null)
				mBackground.addView(mLayoutInside);

			addView(mBackground, params);
		}

		// Added after the frame, so it is drawn on top of the frame's left part.
		if (imgSpillLeftId != 0) {
			imgSpillLeft = new ImageView(getContext());
			imgSpillLeft.setImageResource(imgSpillLeftId);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(imgSpillLeft, params);
		}

		if (imgInsideRightId != 0) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(imgInsideRightId);
			int rightMargin;

			rightMargin = 0;

			if (mBackground != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				params.rightMargin = rightMargin;
				mBackground.addView(img, params);
			} else {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.rightMargin = rightMargin;
				addView(img, params);

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example: a left image 40 px wide gives the frame a 20 px left margin and the inner
		// layout 20 px of right padding.
		if (mBackground != null && imgSpillLeft != null) {
			mLeftOffset = imgSpillLeft.getMeasuredWidth() / 2;
    		LayoutParams lp = (LayoutParams) mBackground.getLayoutParams();
	    	lp.leftMargin = mLeftOffset;

            if (mLayoutInside != null) {
                mLayoutInside.setPadding(mLayoutInside.getPaddingLeft(),
                        mLayoutInside.getPaddingTop(),
                        mLeftOffset,
                        mLayoutInside.getPaddingBottom());
            }
		}
	}
}
