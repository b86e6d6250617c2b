/*
 * Base for drawer widgets that show one button labelled with the widget name and call the
 * subclass's run() when it is tapped.
 */
package net.zenvevik.evo.drawer.widgets;

import android.view.View;
import android.widget.Button;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;

public abstract class ActionWidget extends Widget {

    public ActionWidget(String name) {
        super(name, WidgetTypeEnum.ACTION);
    }

    @Override
    protected void onViewCreated(View view) {
        final Button button = Views.findById(view, R.id.debug_widget_button);
        button.setText(getName());
        // onViewCreated runs again on each refresh, and setOnClickListener replaces the earlier
        // listener rather than adding a second one.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionWidget.this.run();
            }
        });
    }

    /**
     * Called from the button's click handler on the UI thread; subclasses put their action here.
     */
    protected abstract void run();
}
