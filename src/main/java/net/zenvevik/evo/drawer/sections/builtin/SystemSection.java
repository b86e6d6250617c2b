/*
 * Section with a button that requests garbage collection and rows for the runtime's current heap,
 * free heap and heap limit in megabytes, rebuilt on each refresh.
 */
package net.zenvevik.evo.drawer.sections.builtin;

import android.app.Activity;

import java.text.DecimalFormat;

import net.zenvevik.evo.drawer.sections.WidgetSection;
import net.zenvevik.evo.drawer.widgets.ActionWidget;

public class SystemSection extends WidgetSection {
    public SystemSection() {
        super("System Info");
    }

    @Override
    public void onAttach(Activity activity) {
        clearWidgets();

        DecimalFormat format = new DecimalFormat();
        // Equal minimum and maximum fraction digits fix the output at exactly two decimals.
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        addWidget(new ActionWidget("Cause GC") {
            @Override
            protected void run() {
                System.gc();
                refresh();
            }
        });
        // Bytes divided by 1024 twice give megabytes; free memory is counted within the current
        // heap, not up to the limit.
        addTextWidget("Heap", format.format(Runtime.getRuntime().totalMemory() / 1024 / 1024) + "MB");
        addTextWidget("Free", format.format(Runtime.getRuntime().freeMemory() / 1024 / 1024) + "MB");
        addTextWidget("Max heap", format.format(Runtime.getRuntime().maxMemory() / 1024 / 1024) + "MB");
    }

    @Override
    protected void onRefresh(Activity activity) {
        onAttach(activity);
        invalidate();
    }
}
