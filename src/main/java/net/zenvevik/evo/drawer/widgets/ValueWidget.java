/*
 * Read-only drawer widget that shows a name and the String.valueOf of a wrapped value. Tapping the
 * row opens a dialog with an OK button that shows the same name and value.
 */
package net.zenvevik.evo.drawer.widgets;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.utility.wrappers.ValueWrapper;

public class ValueWidget extends Widget {

    private ValueWrapper<?> valueWrapper;

    public ValueWidget(String name, ValueWrapper<?> valueWrapper) {
        super(name, WidgetTypeEnum.LABEL);
        this.valueWrapper = valueWrapper;
    }

    public String getValue() {
        // A null value becomes the text "null" rather than throwing.
        return String.valueOf(valueWrapper.get());
    }

    @Override
    public void onViewCreated(View view) {
        ((TextView) view.findViewById(R.id.debug_widget_label)).setText(getName());
        final TextView txtValue = (TextView) Views.findById(view, R.id.debug_widget_text);
        // The row text is read only here, so it changes only when refresh runs this method again.
        txtValue.setText(getValue());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog calls getValue again when tapped, so it can show a newer value than
                // the row text.
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setNeutralButton("OK", null)
                        .setTitle(getName())
                        .setMessage(getValue())
                        .show();
            }
        });
    }
}
