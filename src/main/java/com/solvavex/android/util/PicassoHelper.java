/*
 * Loads a Picasso request into an ImageView, first adding a RoundedTransformation(0, 0) when
 * roundCorners is set; the callback is passed through in both branches.
 */
package com.solvavex.android.util;

import android.widget.ImageView;

import com.solvavex.solitaire.ui.RoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

public class PicassoHelper {

    public static void load(RequestCreator creator, boolean roundCorners, ImageView img, Callback callback) {
        if (roundCorners) {
            creator.transform(new RoundedTransformation(0 ,0));
            creator.into(img, callback);
        } else {
            creator.into(img, callback);
        }
    }
}
