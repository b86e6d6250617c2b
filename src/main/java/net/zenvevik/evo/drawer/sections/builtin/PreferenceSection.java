/*
 * Section that lists every entry of one SharedPreferences file, named by the section's title,
 * making string and int values editable and showing other types as plain text. onRefresh reloads
 * the file and invalidates so rows are rebuilt with the current keys and values.
 */
package net.zenvevik.evo.drawer.sections.builtin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import net.zenvevik.evo.drawer.sections.WidgetSection;
import net.zenvevik.evo.drawer.widgets.InputWidget;
import net.zenvevik.evo.drawer.widgets.TextWidget;
import net.zenvevik.evo.drawer.widgets.Widget;
import net.zenvevik.evo.utility.converters.Converters;
import net.zenvevik.evo.utility.wrappers.IntPreferenceWrapper;
import net.zenvevik.evo.utility.wrappers.StringPreferenceWrapper;

public class PreferenceSection extends WidgetSection {
    public PreferenceSection(String name) {
        super(name);
    }

    @Override
    public void onAttach(Activity activity) {
        clearWidgets();

        // The section name doubles as the preference file name, opened in private mode.
        SharedPreferences preferences = activity.getSharedPreferences(getName(), Context.MODE_PRIVATE);
        Map<String, ?> allPrefs = preferences.getAll();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            Widget widget;

            // Each editable widget writes through a wrapper bound to this file and key, with a
            // converter between the stored type and its text form.
            if (entry.getValue() instanceof String) {
                StringPreferenceWrapper wrapper = new StringPreferenceWrapper(activity, getName(), entry.getKey());
                widget = new InputWidget<>(entry.getKey(), wrapper, Converters.stringToStringConverter);
            } else if (entry.getValue() instanceof Integer) {
                IntPreferenceWrapper wrapper = new IntPreferenceWrapper(activity, getName(), entry.getKey());
                widget = new InputWidget<>(entry.getKey(), wrapper, Converters.intToStringConverter);
            } else {
                // Booleans, longs, floats and string sets land here as read-only text via
                // String.valueOf.
                widget = new TextWidget(entry.getKey(), String.valueOf(entry.getValue()));
            }

            addWidget(widget);
        }
    }

    @Override
    public void onRefresh(Activity activity) {
        onAttach(activity);
        invalidate();
    }
}
