/*
 * Shows a fixed label and text pair as a widget row.
 */
package net.zenvevik.evo.drawer.widgets;

import android.view.View;
import android.widget.TextView;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;

/**
 * A read-only row: a label and a fixed text value.
 */
public class TextWidget extends Widget {

    private String value;

    public TextWidget(String name, String value) {
        // Registers as the LABEL widget type.
        super(name, WidgetTypeEnum.LABEL);
        this.value = value;
    }

    @Override
    protected void onViewCreated(View view) {
        // Copies the name and value into the row's two text views each time the view is created.
        Views.findById(view, R.id.debug_widget_label, TextView.class).setText(getName());
        Views.findById(view, R.id.debug_widget_text, TextView.class).setText(value);
    }
}
