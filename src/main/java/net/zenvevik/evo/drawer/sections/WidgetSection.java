/*
 * Base for drawer sections: keeps an ordered list of widgets, shows them under a titled header
 * with an optional refresh button, and hides itself while the list is empty. An invalid flag keeps
 * views and list in step: a new view or a call to invalidate() marks the widgets for a full
 * rebuild, so the next refresh(activity) re-creates every widget view, while other refreshes only
 * update the existing ones.
 */
package net.zenvevik.evo.drawer.sections;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.widgets.TextWidget;
import net.zenvevik.evo.drawer.widgets.Widget;
import net.zenvevik.evo.utility.ViewWrapper;

public abstract class WidgetSection extends ViewWrapper {
    private String name;

    private boolean refreshable;

    private List<Widget> widgets;

    /**
     * True when widget views must be rebuilt rather than updated; starts false and is cleared only
     * by renderWidgets.
     */
    private boolean invalid;

    protected ViewGroup widgetContainer;

    protected WidgetSection(String name) {
        this(name, true);
    }

    public WidgetSection(String name, boolean refreshable) {
        this.name = name;
        this.refreshable = refreshable;
        this.widgets = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drawer_section;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent) {
        // A fresh view has an empty container, so the next refresh must add the widget views
        // instead of updating views that are no longer shown.
        invalidate();
        return super.onCreateView(context, parent);
    }

    @Override
    protected void onViewCreated(View view) {
        widgetContainer = Views.findById(view, R.id.debug_widget_container);
        Views.findById(view, R.id.debug_widget_title, TextView.class).setText(getName());

        if (refreshable) {
            Views.findById(view, R.id.debug_button_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only updates existing widgets and never calls onRefresh, so
                    // sections that reload their data there are not re-read by it.
                    refreshWidgets();
                }
            });
        } else {
            Views.findById(view, R.id.debug_button_refresh).setVisibility(View.GONE);
        }

        checkVisibility();
    }

    protected void checkVisibility() {
        if (getView() != null) {
            getView().setVisibility(widgets.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * onRefresh runs first so a subclass can rebuild its widget list and invalidate before the
     * choice between rebuilding and updating is made.
     */
    public void refresh(Activity activity) {
        onRefresh(activity);
        if (invalid) {
            renderWidgets();
        } else {
            refreshWidgets();
        }
    }

    protected void onRefresh(Activity activity) {

    }

    public void invalidate() {
        this.invalid = true;
    }

    protected void refreshWidgets() {
        for (Widget widget : widgets) {
            widget.refresh();
        }
    }

    protected void renderWidgets() {
        // Needs widgetContainer from onViewCreated; old views are removed so no widget is shown
        // twice.
        widgetContainer.removeAllViews();
        invalid = false;

        for (Widget widget : widgets) {
            widgetContainer.addView(widget.createView(widgetContainer.getContext(), widgetContainer));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list; changing it directly skips checkVisibility.
     */
    public List<Widget> getWidgets() {
        return widgets;
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
        checkVisibility();
    }

    public void addTextWidget(String label, String value) {
        addWidget(new TextWidget(label, value));
    }

    public void clearWidgets() {
        widgets.clear();
        checkVisibility();
    }
}
