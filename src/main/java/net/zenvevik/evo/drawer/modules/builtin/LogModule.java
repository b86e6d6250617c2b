/*
 * Shows the dumped log text in a TextView and keeps the drawer scrolled to the end. The first load
 * happens as soon as the view exists, and each refresh reloads the full dump.
 */
package net.zenvevik.evo.drawer.modules.builtin;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.EvoDrawer;
import net.zenvevik.evo.drawer.modules.Module;
import net.zenvevik.evo.utility.LogsHelper;

public class LogModule extends Module {
    private TextView textView;

    public LogModule(Application application) {
        super(application);
    }

    @Override
    public String getName() {
        return "Logs";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drawer_module_logs;
    }

    @Override
    protected void onViewCreated(View view) {
        textView = (TextView) Views.findById(view, R.id.debug_log_text);
        // Fills the text immediately, so the module is not blank before the first refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        textView.setText(LogsHelper.dumpLog());

        // Scrolling is posted so that it runs after the new text has been laid out; scrolling at
        // once would use the old content height.
        EvoDrawer.get(getApplication()).getScrollView().post(new Runnable() {
            @Override
            public void run() {
                EvoDrawer.get(getApplication()).getScrollView().fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
