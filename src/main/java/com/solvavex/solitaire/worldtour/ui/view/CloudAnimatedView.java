/*
 * Draws a band of clouds over the world-tour map: two horizontal strips, each tiling the same
 * cloud bitmap twice, with a bold centred caption on top. The map list calls attachView, which
 * sizes the strips from the list's width, inserts this view into the list without a layout request
 * and measures it to an exact size. animateClouds has to come after that, because the slide
 * distance is read from the measured strip widths. The strips then slide in opposite directions
 * without end, while the list decides where the whole band sits vertically.
 */
package com.solvavex.solitaire.worldtour.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.views.FontTextView;
import com.solvavex.solitaire.worldtour.ui.view.map.MultiLayerListView;

public class CloudAnimatedView extends FrameLayout {

    /**
     * Size of the cloud artwork in source pixels; their ratio keeps the clouds in proportion when
     * scaled to the list width.
     */
    private static final float CLOUD_HEIGHT = 328;
    private static final float CLOUD_WIDTH = 1920;
    /**
     * The holder is this many strip heights tall, so the top-gravity and bottom-gravity strips,
     * each one strip high, overlap by 0.6 of a strip.
     */
    private static final float CLOUD_HOLDER_HEIGHT_FACTOR = 1.4f;

    int cloudWidth;
    int cloudHeight;
    TextView cloudText;
    LinearLayout cloudLeft;
    LinearLayout cloudRight;
    /**
     * Both tiles of a strip are the same bitmap, so sliding a strip by half its width lands on an
     * identical picture and the restart of the loop does not show.
     */
    int[] cloudResourcesLeft = new int[]{R.drawable.bitmap_clouds_up, R.drawable.bitmap_clouds_up};
    int[] cloudResourcesRight = new int[]{R.drawable.bitmap_clouds_up, R.drawable.bitmap_clouds_up};

    public CloudAnimatedView(Context context) {
        super(context);
        init();
    }

    public CloudAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Children are added strips first and caption last, and FrameLayout draws in adding order, so
     * the caption stays above the clouds.
     */
    private void init() {

        cloudLeft = new LinearLayout(getContext());
        cloudLeft.setOrientation(LinearLayout.HORIZONTAL);
        cloudLeft.setId(R.id.worldTourCLoudLeft);
        addCloudViews(cloudLeft, cloudResourcesLeft);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cloudLeft.setLayoutParams(lp);
        addView(cloudLeft, lp);

        cloudRight = new LinearLayout(getContext());
        cloudRight.setOrientation(LinearLayout.HORIZONTAL);
        cloudRight.setId(R.id.worldTourCloudRight);
        addCloudViews(cloudRight, cloudResourcesRight);
        LayoutParams lpr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cloudRight.setLayoutParams(lpr);
        addView(cloudRight, lpr);

        cloudText = new FontTextView(getContext());
        cloudText.setText("");
        cloudText.setId(R.id.worldTourCloudText);
        cloudText.setGravity(Gravity.CENTER);
        cloudText.setTextColor(getResources().getColor(R.color.cloud_text));
        cloudText.setTypeface(cloudText.getTypeface(), Typeface.BOLD);

        cloudText.setTextSize(16f);
        LayoutParams lpText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cloudText.setLayoutParams(lpText);

        addView(cloudText, lpText);
    }

    private void addCloudViews(LinearLayout container, int[] cloudResources) {
        for (int i = 0; i < cloudResources.length; i++) {
            View v = new View(container.getContext());
            LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lpr.weight = 1f;
            v.setBackgroundResource(cloudResources[i]);
            container.addView(v, lpr);
        }
    }

    public void attachView(MultiLayerListView parentView) {

        cloudWidth = parentView.getWidth();
        // Scales the artwork height by the list width over the source width: for a 1080-pixel
        // list, 328 × 1080 / 1920 = 184.5, truncated to 184. A list that still reports width 0
        // gives 0 for every size here.
        cloudHeight = (int) (CLOUD_HEIGHT * (parentView.getWidth() / CLOUD_WIDTH));

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LayoutParams layoutParams = ((LayoutParams) getCloudLeft().getLayoutParams());
        // Twice the list width makes each equal-weight tile exactly one list width, matching the
        // half-width slide in CloudAnimationHelper.
        layoutParams.width = cloudWidth * 2;
        layoutParams.height = cloudHeight;
        layoutParams.gravity = Gravity.TOP;
        getCloudLeft().setLayoutParams(layoutParams);

        LayoutParams layoutParams1 = ((LayoutParams) getCloudRight().getLayoutParams());
        layoutParams1.width = cloudWidth * 2;

        layoutParams1.height = cloudHeight;
        layoutParams1.gravity = Gravity.BOTTOM;
        getCloudRight().setLayoutParams(layoutParams1);

        LayoutParams layoutParams2 = ((LayoutParams) getCloudText().getLayoutParams());
        layoutParams2.width = cloudWidth;

        layoutParams2.height = cloudHeight;
        layoutParams2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        getCloudText().setLayoutParams(layoutParams2);

        // Inserted with preventRequestLayout set and then measured directly; for a 1080-pixel list
        // the exact size is 2160 × 257, since 1.4 × 184 = 257.6 truncates to 257.
        parentView._addViewInLayout(this, -1, params, true);
        measure(MeasureSpec.EXACTLY | (cloudWidth * 2), MeasureSpec.EXACTLY | (int) (CLOUD_HOLDER_HEIGHT_FACTOR * cloudHeight));
    }


    public LinearLayout getCloudLeft() {
        return cloudLeft;
    }

    public LinearLayout getCloudRight() {
        return cloudRight;
    }

    public TextView getCloudText() {
        return cloudText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Left strip slides rightward, right strip leftward; both use measured widths, so attachView
     * must run first.
     */
    public void animateClouds() {
        CloudAnimationHelper.animateClouds(getCloudLeft(), -1);
        CloudAnimationHelper.animateClouds(getCloudRight(), 1);
    }


}
