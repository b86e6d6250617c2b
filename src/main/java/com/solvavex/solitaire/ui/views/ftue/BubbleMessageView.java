/*
 * Shows a first-time-user tutorial bubble: a message plus an arrow placed next to a target point
 * held by an FtueEntity. getBubble inflates the ftue_bubble layout. init then picks the drawables
 * through a BubbleResource, fills the text and arrow views and stamps the entity's start time.
 * setInitialMargins builds FrameLayout params from the parent's measured size. On each measure
 * pass, onMeasure reads the entity's direction again: it centres side bubbles vertically on the
 * target, or slides the arrow of an ABOVE or BELOW bubble horizontally toward the target. The
 * parent must already be measured before getBubble, because the margins come from its measured
 * width and height.
 */
package com.solvavex.solitaire.ui.views.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

/**
 * Use { @see BubbleMessageView#getBubble(ViewGroup, FtueEntity, String) } for setup
 */
public class BubbleMessageView extends FrameLayout{

    /**
     * Supplies the direction and target coordinates that setInitialMargins, onMeasure and
     * setArrowOffset read; init replaces it.
     */
    FtueEntity entity;
    BubbleResource bubbleResource;

    public BubbleMessageView(Context context) {
        super(context);
        // A default entity keeps the entity field non-null if onMeasure runs before init replaces
        // it.
        entity = new FtueEntity(R.id.btnExit, R.string.ftue_message_button_help, "asd");
    }

    public BubbleMessageView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        entity = new FtueEntity(R.id.btnExit, R.string.ftue_message_button_help, "asd");
    }

    public FtueEntity getEntity() {
        return entity;
    }

    /**
     * Always returns a LimeBubble, whatever the entity's direction.
     */
    private BubbleResource getBubbleResource(FtueEntity entity) {
        return new LimeBubble(entity);
    }

    /**
     * Must run after inflation so findViewById can find bubbleText and imgBubbleArrow, and
     * bubbleResource is assigned before the background and arrow lookups that depend on it.
     */
    public void init(FtueEntity entity, String message) {
        this.entity = entity;
        this.bubbleResource = getBubbleResource(entity);

        setText(message);
        getTextView().setBackgroundResource(getDrawableResourceId());
        getImageView().setImageResource(getArrowResource());
        // Moves the arrow last in the FrameLayout's drawing order, so the text view's background
        // cannot cover it.
        getImageView().bringToFront();
        entity.setStartTime(System.currentTimeMillis());
    }

    private void setText(String text) {
        getTextView().setText(text);
    }

    private TextView getTextView() {
        return (TextView) findViewById(R.id.bubbleText);
    }

    private ImageView getImageView() {
        return (ImageView) findViewById(R.id.imgBubbleArrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int W = getMeasuredWidth();
        final int H = getMeasuredHeight();

        final int SCREEN_WIDTH = getContext().getResources().getDisplayMetrics().widthPixels;
        final int SCREEN_HEIGHT = getContext().getResources().getDisplayMetrics().heightPixels;


        // Assumes FrameLayout params, such as those set by setInitialMargins; any other params
        // type makes this cast throw.
        FrameLayout.LayoutParams lp = (LayoutParams) getLayoutParams();

        switch (entity.getDirection()) {
            case LEFT:
            case RIGHT:
                // Centres the bubble on the target's Y: a target Y of 500 and a measured height of
                // 120 give a top margin of 440.
                lp.topMargin = (entity.getTargetY() - H / 2);
                break;
            case ABOVE:
                // For ABOVE the bubble sits over the target, so the arrow goes on the bottom edge.
                // Its offset is measured from the bubble's own left margin.
                setArrowOffset(lp.leftMargin, Gravity.BOTTOM | Gravity.LEFT);
                getImageView().setVisibility(VISIBLE);
                break;
            case BELOW:
                setArrowOffset(lp.leftMargin, Gravity.TOP | Gravity.LEFT);
                getImageView().setVisibility(VISIBLE);
                break;
        }

        requestLayout();
    }

    /**
     * Builds full-width, wrap-height params whose margins place the bubble beside the target. For
     * LEFT on a parent 1080 wide with target X 700, the right margin is 380, so the bubble ends at
     * the target.
     */
    public void setInitialMargins(View parent) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        int WIDTH = parent.getMeasuredWidth();
        int HEIGHT = parent.getMeasuredHeight();

        lp.gravity = Gravity.TOP | Gravity.LEFT;
        switch (entity.getDirection()) {
            case LEFT:
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
                lp.rightMargin = WIDTH - entity.getTargetX();
                break;
            case RIGHT:
                lp.leftMargin = entity.getTargetX();
                lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
                break;
            case ABOVE:
                // Puts the bubble's bottom edge on the target's Y: a height of 1920 and a target Y
                // of 1500 give a bottom margin of 420.
                lp.bottomMargin = HEIGHT - entity.getTargetY();
                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
                lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
                break;
            case BELOW:
                lp.gravity = Gravity.TOP;
                lp.topMargin = entity.getTargetY();
                lp.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_left);
                lp.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_bubble_right);
                break;
        }

        this.setLayoutParams(lp);
    }

    /**
     * Puts the arrow's centre at the target's X, relative to the bubble's left margin, then clamps
     * it to the bubble's width. A target X of 300, a margin of 40 and an arrow 60 wide give 230. A
     * result below 0 becomes 0.
     */
    private void setArrowOffset(int leftMargin, int gravity) {

        final ImageView arrow = getImageView();
        FrameLayout.LayoutParams lpArrow = (LayoutParams) arrow.getLayoutParams();
        lpArrow.leftMargin = entity.getTargetX() - leftMargin - arrow.getMeasuredWidth() / 2;
        lpArrow.gravity = gravity;

        if (lpArrow.leftMargin < 0) {
            lpArrow.leftMargin = 0;
        }
        if (lpArrow.leftMargin > getMeasuredWidth() - arrow.getMeasuredWidth()) {
            lpArrow.leftMargin = getMeasuredWidth() - arrow.getMeasuredWidth();
        }

        arrow.setLayoutParams(lpArrow);
        arrow.requestLayout();
    }

    private int getArrowResource() {
        return bubbleResource.getArrowResource();
    }

    public int getDrawableResourceId() {
        return bubbleResource.getBackgroundResource();
    }

    /**
     * The parent supplies only the context and the measured size. Inflating with a null root
     * leaves the bubble unattached, so the caller must add it to a container.
     */
    public static View getBubble(ViewGroup parent, FtueEntity ftueEntity, String message) {
        BubbleMessageView bubble = (BubbleMessageView) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ftue_bubble, null, false);

        bubble.init(ftueEntity, message);
        bubble.setInitialMargins(parent);

        return bubble;
    }
}
