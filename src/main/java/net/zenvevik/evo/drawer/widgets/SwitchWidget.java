/*
 * Drawer widget that shows a labelled Switch bound to a Boolean ValueWrapper. The switch starts at
 * the wrapped value, and each toggle writes the new state back.
 */
package net.zenvevik.evo.drawer.widgets;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import net.zenvevik.evo.R;
import net.zenvevik.evo.utility.wrappers.ValueWrapper;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SwitchWidget extends Widget {

    private ValueWrapper<Boolean> valueWrapper;

    public SwitchWidget(String name, ValueWrapper<Boolean> valueWrapper) {
        super(name, WidgetTypeEnum.SWITCH);
        this.valueWrapper = valueWrapper;
    }

    @Override
    protected void onViewCreated(View view) {
        ((TextView) view.findViewById(R.id.debug_widget_label)).setText(getName());
        final Switch sw = (Switch) view.findViewById(R.id.debug_widget_switch);
        // setChecked unboxes the wrapped Boolean, so a null value throws NullPointerException
        // here.
        sw.setChecked(valueWrapper.get());

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                valueWrapper.set(isChecked);
                // The switch is set again from what the wrapper reads back, so it shows the stored
                // state; when that matches isChecked, setChecked changes nothing and the listener
                // is not called again.
                sw.setChecked(valueWrapper.get());
            }
        });
    }
}
