/*
 * Drawer widget that shows a labelled spinner over a fixed array of choices and keeps the
 * selection in step with a ValueWrapper. It reads the wrapper to pick the first selection and
 * writes to it when the user picks another item.
 */
package net.zenvevik.evo.drawer.widgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.utility.BindableAdapter;
import net.zenvevik.evo.utility.SpinnerAdapter;
import net.zenvevik.evo.utility.wrappers.ValueWrapper;

public class ArrayWidget<T> extends Widget {

    private ValueWrapper<T> valueWrapper;
    private T[] values;

    public ArrayWidget(String name, ValueWrapper<T> valueWrapper, T[] values) {
        super(name, WidgetTypeEnum.SPINNER);
        this.valueWrapper = valueWrapper;
        this.values = values;
    }

    @Override
    protected void onViewCreated(View view) {
        ((TextView) view.findViewById(R.id.debug_widget_label)).setText(getName());

        final BindableAdapter<T> adapter = new SpinnerAdapter<>(view.getContext(), values);
        final Spinner spinner = Views.findById(view, R.id.debug_widget_spinner);
        spinner.setAdapter(adapter);
        // The first selection comes from the wrapped value, mapped to an index in values by the
        // adapter.
        spinner.setSelection(adapter.getPositionForItem(valueWrapper.get()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                valueWrapper.set(adapter.getItem(position));
                // The spinner is re-selected from what the wrapper reads back, so if the wrapper
                // stores something other than the picked item, the spinner shows the stored value.
                spinner.setSelection(adapter.getPositionForItem(valueWrapper.get()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
