/*
 * Adapts a fixed array to a spinner. Each position is also its item id, the closed and open views
 * each inflate a single-TextView layout, and every value is shown as its String.valueOf text.
 */
package net.zenvevik.evo.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zenvevik.evo.R;

/**
 * Shows a fixed array of values in a spinner, one line of text each.
 * The layouts <code>simple_spinner_item</code> and <code>simple_spinner_dropdown_item</code> are a single TextView.
 */
public class SpinnerAdapter<T> extends BindableAdapter<T> {

    private final T[] values;

    public SpinnerAdapter(Context context, T[] values) {
        super(context);
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public T getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForItem(T item) {
        for (int i = 0; i < values.length; i++) {
            // This is null-safe equality: a null item finds the first null entry, and otherwise
            // equals decides; when values repeat, the first match wins.
            if (values[i] == null ? item == null : values[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.simple_spinner_item, container, false);
    }

    @Override
    protected View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.simple_spinner_dropdown_item, container, false);
    }

    /**
     * This also fills the drop-down rows, since bindDropDownView defaults to bindView; a null
     * value shows as "null".
     */
    @Override
    protected void bindView(T item, int position, View view) {
        ((TextView) view).setText(String.valueOf(item));
    }
}
