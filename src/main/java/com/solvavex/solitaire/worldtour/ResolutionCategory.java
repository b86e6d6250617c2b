/*
 * Turns the device's screen width into a bucket label "w<width>" from AVAILABLE_WIDTHS. On
 * landscape tablets with tablet orientation enabled or overridden, the longer screen side is used.
 * The width is then scaled by a configurable percentage, and the smallest listed width not below
 * it is chosen, clamped to the ends of the list. A null context gives "w720".
 */
package com.solvavex.solitaire.worldtour;

import android.content.Context;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;

public class ResolutionCategory {
    /**
     * Must stay in ascending order, because the downward scan in getCategory relies on it.
     */
    public static final int[] AVAILABLE_WIDTHS = new int[] {
            480,
            540,
            640,
            720,
            768,
            800,
            960,
            1024,
            1136,
            1280,
            1536,
            1600,
            1920
    };

    /**
     * A percentage: 100 keeps the width, 80 shrinks it to four fifths.
     */
    public static final IntegerDimension SCALE_DOWN_FACTOR = new IntegerDimension(DimensionId.world_tour, DimensionDef.IntegerKey.resolutionDownScalePercent);

    /**
     * Clamps the index, so an out-of-range value picks the first or last width instead of
     * throwing.
     */
    private static String getCategory(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= AVAILABLE_WIDTHS.length) {
            index = AVAILABLE_WIDTHS.length - 1;
        }
        return "w" + String.valueOf(AVAILABLE_WIDTHS[index]);
    }


    public static String getCategory(Context context) {
        if (context != null) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeigth = context.getResources().getDisplayMetrics().heightPixels;


            boolean landscapeWide = (Config.isUiTablet(context) && (Config.isUiTabletOrientation(context) || Config.isUiTabletOrientationOverride(context))) ?
                    Utils.isLandscape(context) : false;

            if (landscapeWide) {
                screenWidth = Math.max(screenWidth, screenHeigth);
            }

            // Example: 1080 px at 80 percent gives 864.
            screenWidth = (int) ((float) screenWidth * (SCALE_DOWN_FACTOR.get() / 100f));

            int pivot = 0;
            // Finds the largest width strictly below the scaled width and takes the next one up.
            // 864 stops at 800 (index 5), giving "w960". An exact 720 stops at 640, giving "w720".
            // Widths of 480 or less give "w480", and widths above 1920 are clamped to "w1920".
            for (int i = AVAILABLE_WIDTHS.length - 1; i >= 0; i--) {
                int availableWidth = AVAILABLE_WIDTHS[i];
                if (availableWidth < screenWidth) {
                    pivot = i + 1;
                    break;
                }
            }
            return getCategory(pivot);
        }

        return "w720";
    }
}
