/*
 * Refreshable section showing the shared Picasso instance's cache and bitmap statistics, plus a
 * switch that toggles its debug indicators live. The numbers come from one snapshot taken on
 * attach, so onRefresh re-runs onAttach and invalidates to rebuild every row with new values.
 */
package net.zenvevik.evo.drawer.sections.builtin;

import android.app.Activity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.StatsSnapshot;

import net.zenvevik.evo.drawer.sections.WidgetSection;
import net.zenvevik.evo.drawer.widgets.SwitchWidget;
import net.zenvevik.evo.utility.wrappers.ValueWrapper;

public class PicassoSection extends WidgetSection {
    public PicassoSection() {
        super("Picasso Stats");
    }

    @Override
    public void onAttach(Activity activity) {
        clearWidgets();

        // Final because the anonymous wrapper reads it whenever the switch is read or toggled.
        final Picasso picasso = Picasso.with(activity);
        StatsSnapshot snapshot = picasso.getSnapshot();
        addWidget(new SwitchWidget("Indicators", new ValueWrapper<Boolean>() {
            @Override
            public Boolean get() {
                return picasso.areIndicatorsEnabled();
            }

            @Override
            public void set(Boolean value) {
                picasso.setIndicatorsEnabled(value);
            }
        }));

        String size = getSizeString(snapshot.size);
        String maxSize = getSizeString(snapshot.maxSize);
        // Multiplying by 1f forces float division; 5 MB used of 20 MB gives 0.25 * 100 = 25%.
        int percentage = (int) (1f * snapshot.size / snapshot.maxSize * 100);
        addTextWidget("Cache", size + " / " + maxSize + " (" + percentage + "%)");
        // Leading spaces indent these labels as sub-rows of the row above.
        addTextWidget("  Hits", String.valueOf(snapshot.cacheHits));
        addTextWidget("  Misses", String.valueOf(snapshot.cacheMisses));

        addTextWidget("Decoded", String.valueOf(snapshot.originalBitmapCount));
        addTextWidget("  Total", getSizeString(snapshot.totalOriginalBitmapSize));
        addTextWidget("  Average", getSizeString(snapshot.averageOriginalBitmapSize));

        addTextWidget("Transformed", String.valueOf(snapshot.transformedBitmapCount));
        addTextWidget("  Total", getSizeString(snapshot.totalTransformedBitmapSize));
        addTextWidget("  Average", getSizeString(snapshot.averageTransformedBitmapSize));
    }

    @Override
    public void onRefresh(Activity activity) {
        onAttach(activity);
        invalidate();
    }

    /**
     * Divides by 1024 while the value is at least 1024, truncating each time: 1536 gives 1KB and
     * 3145728 gives 3MB.
     */
    private static String getSizeString(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unitIndex = 0;

        while (size >= 1024) {
            size /= 1024;
            unitIndex++;
        }

        return size + units[unitIndex];
    }
}
