package net.zenvevik.evo.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter that splits making a row view ({@link #newView}) from filling it with an item ({@link #bindView}),
 * and that can tell where an item stands.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    public BindableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public abstract T getItem(int position);

    /**
     * @return the position of the item, or -1 if the adapter does not hold it
     */
    public abstract int getPositionForItem(T item);

    @Override
    public final View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(inflater, position, container);
        }
        bindView(getItem(position), position, view);
        return view;
    }

    @Override
    public final View getDropDownView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newDropDownView(inflater, position, container);
        }
        bindDropDownView(getItem(position), position, view);
        return view;
    }

    protected abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    protected abstract void bindView(T item, int position, View view);

    protected View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return newView(inflater, position, container);
    }

    protected void bindDropDownView(T item, int position, View view) {
        bindView(item, position, view);
    }
}
