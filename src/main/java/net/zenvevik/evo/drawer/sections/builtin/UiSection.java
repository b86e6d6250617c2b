/*
 * Section of view-debugging switches for the current activity: two Scalpel controls when that
 * library is present, and a switch that starts or stops a socket view-hierarchy server. The server
 * is created and registered for activity lifecycle callbacks once at construction and shared by
 * every later attach, so its running state outlives re-attaching; each switch reads its state from
 * the live objects whenever it is read.
 */
package net.zenvevik.evo.drawer.sections.builtin;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.jakewharton.scalpel.ScalpelFrameLayout;

import java.io.IOException;

import net.zenvevik.core.utils.Logger;
import net.zenvevik.core.utils.Notifier;
import net.zenvevik.core.utils.Reflection;
import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.sections.WidgetSection;
import net.zenvevik.evo.drawer.widgets.SwitchWidget;
import net.zenvevik.evo.utility.SocketActivityHierarchyServer;
import net.zenvevik.evo.utility.wrappers.ValueWrapper;

public class UiSection extends WidgetSection {
    private SocketActivityHierarchyServer hierarchyServer;

    private boolean hasScalpel;

    public UiSection(Application application) {
        super("User Interface");
        hierarchyServer = new SocketActivityHierarchyServer();
        // Checked by class name so the Scalpel switches are added only when the library is on the
        // classpath; Scalpel types are used only inside those switches.
        hasScalpel = Reflection.classExists("com.jakewharton.scalpel.ScalpelFrameLayout");

        // registerActivityLifecycleCallbacks exists from API 14, so on older devices the server is
        // never registered.
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(hierarchyServer);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Cleared after the base attach so re-attaching rebuilds the list instead of appending to
        // it.
        clearWidgets();

        if (hasScalpel) {
            addWidget(new SwitchWidget("Scalpel", new ValueWrapper<Boolean>() {
                @Override
                public Boolean get() {
                    // Each call looks up the app content view and casts it, so that view must be a
                    // ScalpelFrameLayout whenever the switch is used.
                    return Views.findById(activity, R.id.drawer_app_content, ScalpelFrameLayout.class).isLayerInteractionEnabled();
                }

                @Override
                public void set(Boolean value) {
                    Views.findById(activity, R.id.drawer_app_content, ScalpelFrameLayout.class).setLayerInteractionEnabled(value);
                }
            }));
            addWidget(new SwitchWidget("Wireframe", new ValueWrapper<Boolean>() {
                @Override
                public Boolean get() {
                    // Inverted: the switch is on while Scalpel is not drawing view contents.
                    return !Views.findById(activity, R.id.drawer_app_content, ScalpelFrameLayout.class).isDrawingViews();
                }

                @Override
                public void set(Boolean value) {
                    Views.findById(activity, R.id.drawer_app_content, ScalpelFrameLayout.class).setDrawViews(!value);
                }
            }));
        }

        addWidget(new SwitchWidget("Hierarchy", new ValueWrapper<Boolean>() {
            @Override
            public Boolean get() {
                return hierarchyServer.isRunning();
            }

            @Override
            public void set(Boolean value) {
                // Acts only on a real change; turning on a running server or off a stopped one
                // does nothing.
                if (value && !hierarchyServer.isRunning()) {
                    try {
                        hierarchyServer.start();

                        // start() can return without throwing yet leave the server stopped, so the
                        // state is checked again before choosing the message.
                        if (hierarchyServer.isRunning()) {
                            Notifier.toast(activity, "View Hierarchy Server is on");
                        } else {
                            Notifier.toast(activity, "View Hierarchy Server could not be started, make sure you have INTERNET permission");
                        }
                    } catch (IOException e) {
                        Logger.e(e);
                        Notifier.toast(activity, e.getMessage());
                    }
                } else if (!value && hierarchyServer.isRunning()) {
                    hierarchyServer.stop();
                    Notifier.toast(activity, "View Hierarchy Server is off");
                }
            }
        }));
    }
}
