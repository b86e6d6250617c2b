/*
 * Defines the avatar source contract and the directory naming and density rules its
 * implementations share.
 */
package com.solvavex.solitaire.tourney.avatar.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public interface IAvatar
{
    String BASE_DIR       = "avatar";
    String SUFFIX_500     = "_500";
    String SUFFIX_250     = "_250";
    String SUFFIX_130     = "_130";
    String SUFFIX_60      = "_60";

    enum Density
    {
        low, high;

        public static final float MIN_DENSITY_HIGH = 1.5f;

        public static Density get(Context context)
        {
            // Only densities strictly above 1.5 count as high, so exactly 1.5 is low. A null
            // context also gives low.
            return context == null ? low : context.getResources().getDisplayMetrics().density > MIN_DENSITY_HIGH ? high : low;
        }
    }

    enum ProfileSize
    {
        small, large
    }
    boolean hasAvatar();

    Drawable getDrawable();

    void load(ImageView imgPlayer, Callback callback);
}
