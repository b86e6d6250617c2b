/*
 * Owns one view that is built on demand: createView inflates the layout from getLayoutId, stores
 * it, then lets the subclass bind it in onViewCreated.
 */
package net.zenvevik.evo.utility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewWrapper {

    private View view;

    public View createView(Context context, ViewGroup parent) {
        view = onCreateView(context, parent);
        onViewCreated(view);
        return view;
    }

    public View getView() {
        return view;
    }

    protected final Context getContext() {
        // Valid only after createView; before that, view is null and this throws
        // NullPointerException.
        return view.getContext();
    }

    protected abstract int getLayoutId();

    protected View onCreateView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller adds the returned view to parent itself, while
        // parent still supplies the layout params.
        return LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
    }

    protected abstract void onViewCreated(View view);

    /**
     * Empty hooks for subclasses to override.
     */
    public void onAttach(Activity activity) {}

    public void onDetach(Activity activity) {}
}
