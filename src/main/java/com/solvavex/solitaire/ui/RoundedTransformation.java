package com.solvavex.solitaire.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that clips the image to rounded corners, leaving a transparent margin around it.
 * A radius of 0 clips the image to a circle (an oval filling the image), the shape of the rounded avatars.
 */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    /**
     * @param radius corner radius in pixels; 0 for a circle
     * @param margin transparent border in pixels
     */
    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        if (radius > 0) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawOval(rect, paint);
        }

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
