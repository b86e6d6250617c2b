/*
 * Base for drawer widgets: it holds a display name and a type, and the type's layout is what the
 * inherited ViewWrapper inflates.
 */
package net.zenvevik.evo.drawer.widgets;

import net.zenvevik.evo.utility.ViewWrapper;

public abstract class Widget extends ViewWrapper {

    protected final String name;
    protected final WidgetTypeEnum widgetType;

    protected Widget(String name, WidgetTypeEnum widgetType) {
        this.name = name;
        this.widgetType = widgetType;
    }

    /**
     * Binds again by running onViewCreated on the existing view; before createView has run,
     * getView returns null and nothing happens.
     */
    public void refresh() {
        if (getView() != null) {
            onViewCreated(getView());
        }
    }

    public String getName() {
        return name;
    }

    public WidgetTypeEnum getWidgetType() {
        return widgetType;
    }

    @Override
    protected int getLayoutId() {
        return getWidgetType().getLayoutId();
    }
}
