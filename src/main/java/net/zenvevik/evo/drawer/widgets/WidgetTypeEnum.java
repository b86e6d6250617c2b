/*
 * Kinds of drawer widget, each tied to the layout resource that Widget.getLayoutId passes to
 * ViewWrapper for inflation.
 */
package net.zenvevik.evo.drawer.widgets;

import net.zenvevik.evo.R;

public enum WidgetTypeEnum {

    SPINNER(R.layout.drawer_widget_spinner),
    SWITCH(R.layout.drawer_widget_switch),
    LABEL(R.layout.drawer_widget_text),
    ACTION(R.layout.drawer_widget_action),
    INPUT(R.layout.drawer_widget_input);

    private int layoutId;

    WidgetTypeEnum(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
