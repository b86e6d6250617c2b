/*
 * Section of fixed device facts: brand, model, screen size, density, OS release with build ID, API
 * level and a root check. The widgets are built once in the constructor and the section is not
 * refreshable, so these values are not re-read by this class later.
 */
package net.zenvevik.evo.drawer.sections.builtin;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import net.zenvevik.core.utils.Platform;
import net.zenvevik.evo.drawer.sections.WidgetSection;

public class PlatformInfoSection extends WidgetSection {
    public PlatformInfoSection(Context context) {
        super("Platform Information", false);
        // Runs in the constructor, so the widgets exist before any view is created and the section
        // is visible from its first view.
        initWidgets(context);
    }

    private void initWidgets(Context context) {
        addTextWidget("Brand", Build.BRAND);
        addTextWidget("Model", Build.MODEL);
        addTextWidget("Resolution", getResolution(context));
        addTextWidget("Density", getDensity(context));
        addTextWidget("Version", Build.VERSION.RELEASE + " " + Build.ID);
        addTextWidget("API", String.valueOf(Build.VERSION.SDK_INT));
        addTextWidget("Rooted", String.valueOf(Platform.isDeviceRooted()));
    }

    private String getResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Height comes first, so a screen 1080 wide and 1920 high reads 1920x1080.
        return displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
    }

    private String getDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Yields, for example, 480dpi (xxhdpi).
        String info = displayMetrics.densityDpi + "dpi (";
        info += getDensityCategory(displayMetrics);
        info += ")";
        return info;
    }

    private String getDensityCategory(DisplayMetrics displayMetrics) {
        String category;

        // Only exact bucket values match; a device reporting 420 dpi falls to the default and
        // shows 420dpi (unknown).
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                category = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                category = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                category = "hdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                category = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                category = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                category = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                category = "xxxhdpi";
                break;
            default:
                category = "unknown";
                break;
        }

        return category;
    }
}
