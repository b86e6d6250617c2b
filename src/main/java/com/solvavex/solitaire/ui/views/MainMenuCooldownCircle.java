/*
 * Draws a cooldown indicator: a stroked arc whose sweep follows the angle passed to
 * setCircleAnimationProgress, then a filled grey circle over its center. Each call to that method
 * stores the angle and invalidates the view, and onDraw recomputes every size from the canvas on
 * each pass.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvavex.solitaire.R;

public class MainMenuCooldownCircle extends View {
    public static final int RADIUS_PERCENTAGE = 20;
    public static final float FULL_CIRCLE = 360;
    private Paint mPaint;
    /**
     * Static, so every instance shares it; it holds the value from whichever instance drew last.
     */
    public static int maxRadius;
    public float strokeWidth;
    private float circleEmptyLength;

    public MainMenuCooldownCircle(Context context) {
        super(context);
        mPaint = new Paint();
    }

    public MainMenuCooldownCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public MainMenuCooldownCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
    }

    /**
     * The drawn sweep ends up equal to emptyAngle: 90 gives circleEmptyLength 270, a start angle
     * of 540 (the 9 o'clock position) and a 90 degree clockwise sweep that ends at 12 o'clock.
     */
    public void setCircleAnimationProgress(float emptyAngle) {
        circleEmptyLength = FULL_CIRCLE - emptyAngle;
        invalidate();
    }

    final RectF oval = new RectF();

    // rounds odd values up to the next even number
    private int roundUp(int number) {
        return (number % 2 != 0) ? number + 1 : number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int outerCircleRadius = roundUp(width);
        // For a 101 by 101 canvas this is min(102, 102 / 2) = 51, which then gives a stroke of
        // 10.2 and an arc radius of 45.
        maxRadius = Math.min(outerCircleRadius, roundUp(height) / 2);
        mPaint.setAntiAlias(true);

        //progres circle
        mPaint.setColor(getResources().getColor(R.color.main_menu_cooldown_progress_circle));
        mPaint.setStyle(Style.STROKE);
        strokeWidth = (float) (maxRadius * RADIUS_PERCENTAGE) / 100f;
        int radius = (int) (maxRadius - strokeWidth / 2);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Style.STROKE);
        oval.set(width / 2 - radius, 0 + strokeWidth / 2, width / 2 + radius, height - strokeWidth / 2);
        canvas.drawArc(oval, FULL_CIRCLE * 3 / 4 + circleEmptyLength, FULL_CIRCLE - circleEmptyLength, false, mPaint);
        //inner circle
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.main_menu_cooldown_grey_circle));
        // Drawn after the arc with radius maxRadius - strokeWidth / 2, so it covers the part of
        // the stroke that lies inside that radius.
        canvas.drawCircle( width / 2,  height / 2, maxRadius - strokeWidth / 2, mPaint);
        super.onDraw(canvas);
    }
}
