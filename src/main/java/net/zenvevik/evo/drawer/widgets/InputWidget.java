/*
 * Drawer widget that shows a name and a text form of a wrapped value. Tapping the row opens a
 * dialog with an edit field filled with that text. Pressing Set parses the text back through the
 * converter, stores the result in the wrapper and refreshes the row so it shows the new text.
 */
package net.zenvevik.evo.drawer.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.utility.converters.Converter;
import net.zenvevik.evo.utility.wrappers.ValueWrapper;

public class InputWidget<T> extends Widget {

    private ValueWrapper<T> valueWrapper;
    private Converter<T, String> converter;

    public InputWidget(String name, ValueWrapper<T> valueWrapper, Converter<T, String> converter) {
        super(name, WidgetTypeEnum.INPUT);
        this.valueWrapper = valueWrapper;
        this.converter = converter;
    }

    /**
     * Reads the wrapper on each call and formats the value with converter.convert.
     */
    public String getValue() {
        return converter.convert(valueWrapper.get());
    }

    @Override
    public void onViewCreated(final View view) {
        ((TextView) view.findViewById(R.id.debug_widget_label)).setText(getName());
        final TextView txtValue = (TextView) Views.findById(view, R.id.debug_widget_text);
        txtValue.setText(getValue());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(view.getContext());
            }
        });
    }

    private void showDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the dialog takes the view through setView.
        View view = inflater.inflate(R.layout.drawer_input_dialog, null);

        Views.findById(view, R.id.dialog_text_content, TextView.class).setText(getName());
        final EditText input = (EditText) Views.findById(view, R.id.dialog_input);
        input.setText(getValue());

        new AlertDialog.Builder(context)
                .setTitle("Set Value")
                .setView(view)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parsing is done by convertBack; with Converters.intToStringConverter,
                        // the text "12" becomes 12, while non-numeric text makes Integer.valueOf
                        // throw NumberFormatException here.
                        valueWrapper.set(converter.convertBack(input.getText().toString()));
                        // refresh runs onViewCreated again on the existing row view, so the value
                        // text shows what was just stored.
                        refresh();
                    }
                }).show();
    }
}
