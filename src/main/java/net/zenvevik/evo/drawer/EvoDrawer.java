/*
 * Process-wide drawer that injects a DrawerLayout into each started activity's window and shows
 * one module's view at a time. The constructor registers lifecycle callbacks so that onStart runs
 * whenever an activity starts. onStart rebinds the layout views, moves the overlay views into the
 * new app container, hands the activity to every module and re-renders the active module. The
 * module list, overlay list and active module persist across activities, while the view fields
 * refer to the last attached activity. The registration methods forward objects to the built-in
 * debug module and refresh it when it is showing.
 */
package net.zenvevik.evo.drawer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.TimingLogger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jakewharton.scalpel.ScalpelFrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.core.utils.DevUtils;
import net.zenvevik.core.utils.Platform;
import net.zenvevik.core.utils.Reflection;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.modules.Module;
import net.zenvevik.evo.drawer.modules.builtin.DebugModule;
import net.zenvevik.evo.drawer.modules.builtin.PreferencesModule;
import net.zenvevik.evo.drawer.views.EvoContainerLayout;
import net.zenvevik.evo.utility.SimpleActivityLifecycleCallbacks;

import static net.zenvevik.core.utils.Views.findById;

/**
 * Adds a way for {@link net.zenvevik.evo.drawer.modules.Module}s to register their content
 * into the interface.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EvoDrawer {
    /**
     * Holds the single drawer instance, which is replaced on every init call.
     */
    private static EvoDrawer instance;

    private Activity activity;

    private List<Module> modules = new ArrayList<>();
    private List<View> overlayViews = new ArrayList<>();

    private DebugModule debugModule;
    private Module activeModule;

    private ScrollView scrollView;
    private ViewGroup drawerContentView;
    private EvoContainerLayout appContainer;
    private DrawerLayout drawerLayout;
    private View popupMenuHandle;

    private boolean drawerEnabled;

    public static EvoDrawer get(Context context) {
        // Creates the instance lazily from the application context if init has not run yet.
        if (instance == null)
            EvoDrawer.init((Application) context.getApplicationContext());
        return instance;
    }

    public static EvoDrawer init(Application application) {
        instance = new EvoDrawer(application);
        return instance;
    }

    private EvoDrawer(Application application) {
        // The debug module is the first entry in the list and the initial active module, so popup
        // item id 0 selects it.
        this.debugModule = new DebugModule(application);
        this.activeModule = debugModule;
        this.modules.add(debugModule);

        // The drawer starts enabled only when DevUtils reports a debug build; setEnabled can
        // change this later.
        this.drawerEnabled = DevUtils.isDebugBuild(application);

        // Lifecycle callbacks need API 14, so on older platforms this constructor does not hook
        // onStart to activity starts.
        if (Platform.isIcsOrNewer()) {
            addModule(new PreferencesModule(application));
            application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    onStart(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Tells the debug module that the activity is gone.
                    debugModule.unregisterActivity(activity);
                }
            });
        }
    }

    public void addModule(Module module) {
        // Modules that are already present by equals are ignored, so each list index in the popup
        // maps to a distinct module.
        if (!modules.contains(module)) modules.add(module);
    }

    public boolean isEnabled() {
        return drawerEnabled && Platform.isIcsOrNewer();
    }

    public void setEnabled(boolean debugEnabled) {
        this.drawerEnabled = debugEnabled;
    }

    public boolean isOpen() {
        // Returns false until an activity has been attached, because drawerLayout is still null
        // before then.
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * Requires a prior successful onStart, since drawerLayout is only set there; close has the
     * same requirement.
     */
    public void open() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void close() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void onStart(Activity activity) {
        if (!isEnabled()) return;
        // Starting the same activity again skips the rebuild. Floating windows, such as
        // dialog-themed activities, are skipped as well.
        if (this.activity == activity) return;
        if (!canAttachToActivity(activity)) return;

        this.activity = activity;

        TimingLogger timings = new TimingLogger("EvoDrawer", "Inject");

        // The layout is injected only once per activity window. An activity that returns after
        // another activity was shown reuses its existing drawer layout.
        if (activity.findViewById(R.id.evo_drawer_layout) == null) {
            injectDrawerLayout();
        }

        timings.addSplit("inject");

        drawerLayout = (DrawerLayout) findById(activity, R.id.evo_drawer_layout);
        appContainer = (EvoContainerLayout) findById(drawerLayout, R.id.drawer_app_container);
        scrollView = (ScrollView) findById(drawerLayout, R.id.drawer_content);
        popupMenuHandle = findById(drawerLayout, R.id.drawer_popup_handle);

        drawerContentView = scrollView;
        // Clears the previous module view before anything is rendered into the drawer.
        drawerContentView.removeAllViews();

        // Moves the overlay views out of the previous activity's container and into this
        // activity's container.
        renderOverlays();

        for (Module module : modules) {
            // Every module receives the new activity before the active module is rendered.
            module.setActivity(activity);
        }

        // Passes the current module back into setActiveModule, so it receives onDetach and is then
        // rendered and attached for the new activity.
        setActiveModule(activeModule);

        timings.addSplit("reload");
        timings.dumpToLog();

        // The active module is refreshed each time the drawer is opened.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (activeModule != null) activeModule.onRefresh();
            }
        });
    }

    private void renderOverlays() {
        for (View overlayView : overlayViews) {
            // A view can have only one parent, so each overlay is detached from its old container
            // first, which may belong to another activity.
            if (overlayView.getParent() != null) {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            }
            appContainer.addView(overlayView);
        }
    }

    private boolean canAttachToActivity(Activity activity) {
        // Rejects windows such as dialogs that float above other content.
        return !activity.getWindow().isFloating();
    }

    private void setActiveModule(Module module) {
        // onDetach receives the current activity field. When called from onStart, that field
        // already holds the new activity.
        if (activeModule != null) activeModule.onDetach(activity);
        activeModule = module;
        // Before any activity is attached, this only records the module; rendering waits for
        // onStart.
        if (activity != null) renderModule(module);
    }

    public void reloadActiveModule() {
        renderModule(activeModule);
    }

    public void refreshActiveModule() {
        // Scrolls the drawer back to the top before the module refreshes its content.
        scrollView.smoothScrollTo(0, 0);
        activeModule.onRefresh();
    }

    private void renderModule(Module module) {
        getDrawerContentView().removeAllViews();
        // The module view is inflated against the content view as its parent but is added to it
        // explicitly.
        getDrawerContentView().addView(module.createView(activity, getDrawerContentView()));
        // activeModule has already been set to the rendered module by setActiveModule, so this
        // attaches the module that was just shown.
        activeModule.onAttach(activity);
    }

    private void injectDrawerLayout() {
        // Takes the activity's content, which is the decor view's first child, out of the decor
        // view. It then inflates the drawer frame into the decor view and re-adds the content
        // inside the drawer's app-content container.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        decorView.removeView(content);

        LayoutInflater.from(activity).inflate(R.layout.drawer_frame, decorView);

        DrawerLayout drawerLayout = (DrawerLayout) findById(activity, R.id.evo_drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.debug_drawer_shadow, Gravity.END);

        FrameLayout applicationContainer = (FrameLayout) findById(drawerLayout, R.id.drawer_app_container);

        // When the Scalpel library is on the classpath, the app container's children are replaced
        // by a ScalpelFrameLayout that carries the app-content id, so the activity content is
        // placed inside it.
        if (Reflection.classExists("com.jakewharton.scalpel.ScalpelFrameLayout")) {
            applicationContainer.removeAllViews();

            ScalpelFrameLayout scalpelFrameLayout = new ScalpelFrameLayout(activity);
            scalpelFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scalpelFrameLayout.setId(R.id.drawer_app_content);
            applicationContainer.addView(scalpelFrameLayout);
        }

        ((ViewGroup) findById(activity, R.id.drawer_app_content, ViewGroup.class)).addView(content);

        // Pads the drawer panel by the system status bar height so that the panel's content starts
        // below the status bar.
        int statusBarResId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarResId);

        View debugDrawer = findById(drawerLayout, R.id.drawer_container);
        debugDrawer.setPadding(0, statusBarHeight, 0, 0);
        // The empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the app views underneath.
        debugDrawer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {}
        });

        // A zero value means the application declares no icon; the label check below works the
        // same way.
        if (activity.getApplicationInfo().icon != 0) {
            findById(drawerLayout, R.id.drawer_app_icon, ImageView.class).setImageResource(activity.getApplicationInfo().icon);
        }

        if (activity.getApplicationInfo().labelRes != 0) {
            findById(drawerLayout, R.id.drawer_app_name, TextView.class).setText(activity.getApplicationInfo().labelRes);
        }

        findById(drawerLayout, R.id.drawer_popup_handle).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showPopup();
            }
        });
        findById(drawerLayout, R.id.drawer_button_reload).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                refreshActiveModule();
            }
        });
    }

    private void showPopup() {
        // Modules are listed in group 1, with item ids equal to their list indices, and the group
        // is made exclusively checkable so the active module shows as selected.
        PopupMenu popupMenu = new PopupMenu(activity, popupMenuHandle);

        for (int i = 0; i < modules.size(); i++) {
            Module module = modules.get(i);
            popupMenu.getMenu().add(1, i, i, module.getName()).setChecked(module == activeModule);
        }
        popupMenu.getMenu().setGroupCheckable(1, true, true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getGroupId() == 1) {
                    // The item id is used as a list index. This lookup depends on this class only
                    // ever appending to the module list.
                    setActiveModule(modules.get(item.getItemId()));
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public ViewGroup getDrawerContentView() {
        return drawerContentView;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public void addOverlayView(View view) {
        // Adding an overlay re-renders all overlays into the current app container right away.
        if (!overlayViews.contains(view)) {
            overlayViews.add(view);
            renderOverlays();
        }
    }

    public void removeOverlayView(View view) {
        // A removed view is detached from its parent, and renderOverlays then re-adds the overlays
        // that remain.
        if (overlayViews.remove(view)) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        renderOverlays();
    }

    public EvoContainerLayout getAppContainer() {
        return appContainer;
    }

    /**
     * Register an object with annotations that can be used as data source
     * for the debug drawer. Pass an object that holds fields and methods
     * annotated with @Debug annotations from {@link net.zenvevik.evo.drawer.annotations}.
     * <p/>
     * These annotations will be visible everywhere you use the drawer
     *
     * @param contextualObject create a static (singleton) field or provide another stable object
     *                         that holds the data you want to have available always in debug menu
     */
    public void registerGlobal(Object contextualObject) {
        // Registration is ignored while the drawer is disabled, so an object passed at that time
        // is not remembered once the drawer is enabled.
        if (isEnabled()) {
            debugModule.registerGlobal(contextualObject);
            // The debug module is refreshed right away only when it is visible in an open drawer.
            // Otherwise the next drawer-open refresh shows the change.
            if (isOpen() && activeModule == debugModule) {
                refreshActiveModule(); // Force refresh
            }
        }
    }

    public void unregisterGlobal(Object object) {
        if (isEnabled()) {
            debugModule.unregisterGlobal(object);
            // Uses the same visibility check as registration, so a removed object disappears at
            // once only from a visible debug module.
            if (isOpen() && activeModule == debugModule) {
                refreshActiveModule(); // Force refresh
            }
        }
    }

    /**
     * Register an object with annotations that can be used as data source
     * for the debug drawer. Pass an object that holds fields and methods
     * annotated with @Debug annotations from {@link net.zenvevik.evo.drawer.annotations}.
     * <p/>
     * These annotations will be visible only in the provided activity
     *
     * @param activity the activity in which the data is shown
     * @param object   an object with some data that you want to show to the debug drawer
     */
    public void registerContextual(Activity activity, Object object) {
        if (isEnabled()) {
            debugModule.registerContextual(activity, object);
            // Refreshing at once only applies while the debug module is showing in an open drawer.
            if (isOpen() && activeModule == debugModule) {
                refreshActiveModule(); // Force refresh
            }
        }
    }

    public void unregisterContextual(Activity activity, Object object) {
        if (isEnabled()) {
            debugModule.unregisterContextual(activity, object);
            // Refreshing at once only applies while the debug module is showing in an open drawer.
            if (isOpen() && activeModule == debugModule) {
                refreshActiveModule(); // Force refresh
            }
        }
    }
}
