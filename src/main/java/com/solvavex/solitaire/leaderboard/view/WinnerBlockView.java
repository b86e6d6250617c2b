/*
 * Paints a rounded light rectangle across the whole canvas, then a darker four-sided fill below a
 * shallow diagonal. Every constructor calls init, which loads the paint, the corner radius and
 * both colors from resources once, so onDraw only reuses them.
 */
package com.solvavex.solitaire.leaderboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvavex.solitaire.R;

/**
 * Draws a background colored UI element with a slanted darker area for
 * contrast.
 */
public class WinnerBlockView extends View
{
    Paint mPaint;
    RectF mBaseRectF;
    float mCornerRadius;

    /**
     * Fraction of the height by which the diagonal is inset at each end. With a height of 200 it
     * runs from (0,20) on the left edge to (width,180) on the right edge.
     */
    float percentOffsetFromTop = .1f;

    /**
     * Kept as a field and reset on each draw rather than allocated during onDraw.
     */
    Path path = new Path();

    int lightColor;
    int darkColor;

    public WinnerBlockView(Context context)
    {
        super(context);
        init();
    }

    public WinnerBlockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WinnerBlockView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBaseRectF = new RectF();
        // Stored in pixels, and used for both the x and y radius of the rounded rectangle.
        mCornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.button_corner_radius);

        lightColor = getContext().getResources().getColor(R.color.ldb_api_reward_winner_block_light);
        darkColor = getContext().getResources().getColor(R.color.ldb_api_reward_winner_block_dark);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The base rectangle is refreshed from the canvas size on every draw, so it follows size
        // changes.
        mBaseRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());

        mPaint.setColor(lightColor);
        canvas.drawRoundRect(mBaseRectF, mCornerRadius, mCornerRadius, mPaint);

        // Area below a diagonal running from near the top left to near the bottom right
        path.reset();
        path.moveTo(0, canvas.getHeight() * percentOffsetFromTop);
        path.lineTo(canvas.getWidth(), canvas.getHeight() * (1 - percentOffsetFromTop));
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        path.lineTo(0, canvas.getHeight());
        path.close();

        mPaint.setColor(darkColor);
        // The fill style is set before drawing the dark path; the paint is shared with the light
        // rectangle drawn just above.
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mPaint);
    }
}
