/*
 * Debug menu module that keeps two kinds of sections: contextual ones tied to one activity, and
 * global ones shown for every activity. When an activity becomes current it gets a section scanned
 * from its own annotations, keyed by the activity itself. Other registered objects become sections
 * directly or by scanning. Registering or unregistering globals and contextual objects sets an
 * invalid flag, and onRefresh then rebuilds the whole container instead of only refreshing the
 * existing views. Contextual maps hold their keys weakly.
 */
package net.zenvevik.evo.drawer.modules.builtin;

import android.app.Activity;
import android.app.Application;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

import net.zenvevik.core.utils.Logger;
import net.zenvevik.evo.drawer.DebugAnnotationScanner;
import net.zenvevik.evo.drawer.modules.MultiSectionModule;
import net.zenvevik.evo.drawer.sections.WidgetSection;

public class DebugModule extends MultiSectionModule {
    private LinkedHashMap<Object, WidgetSection> globals;
    /**
     * The outer key is the activity and the inner key is the registered object, with the activity
     * itself included. Both levels are WeakHashMaps, so their keys are held weakly.
     */
    private WeakHashMap<Activity, WeakHashMap<Object, WidgetSection>> contextuals;
    private boolean invalid;
    /**
     * Number of contextual sections drawn at the last render. isInvalid compares against it to
     * notice entries that have appeared or vanished since.
     */
    private int renderedContextualCount;

    public DebugModule(Application application) {
        super(application, "Debug Menu");
        contextuals = new WeakHashMap<Activity, WeakHashMap<Object, WidgetSection>>();
        globals = new LinkedHashMap<Object, WidgetSection>();
    }

    @Override
    public void onActivityChanged(Activity activity) {
        registerActivity(activity);
    }

    @Override
    public void onAttach(Activity activity) {
        // Expects the activity to be registered already, which setActivity ensures through
        // onActivityChanged.
        for (WidgetSection section : contextuals.get(activity).values()) {
            section.onAttach(activity);
        }

        for (WidgetSection section : globals.values()) {
            section.onAttach(activity);
        }

        renderSections();
    }

    @Override
    public void onDetach(Activity activity) {
        for (WidgetSection section : contextuals.get(activity).values()) {
            section.onDetach(activity);
        }

        for (WidgetSection section : globals.values()) {
            section.onDetach(activity);
        }
    }

    @Override
    public void onRefresh() {
        // Invalid means sections were added or removed, so the views must be rebuilt; otherwise
        // the existing views only reload their data.
        if (isInvalid()) {
            Logger.i("Debug menu invalid, reloading");
            renderSections();
        } else {
            Logger.i("Debug menu refresh");
            refreshSections();
        }
    }

    public void invalidate() {
        invalid = true;
    }

    public boolean isInvalid() {
        // Also reports invalid when the current activity's contextual count differs from the
        // rendered count. For example, 2 were drawn but only 1 remains after a weak key was
        // cleared.
        return invalid || contextuals.get(activity).size() != renderedContextualCount;
    }

    public void registerActivity(Activity activity) {
        // Only the first registration scans. Later calls for the same activity keep the existing
        // map, including any contextuals added to it, and do not invalidate.
        if (!contextuals.containsKey(activity)) {
            WeakHashMap<Object, WidgetSection> activitySections = new WeakHashMap<Object, WidgetSection>();
            // The activity's own section is stored with the activity as its key. It is scanned
            // with true, whereas global objects are scanned with false.
            activitySections.put(activity, DebugAnnotationScanner.scanObject(activity, true));
            contextuals.put(activity, activitySections);
        }
    }

    public void unregisterActivity(Activity activity) {
        contextuals.remove(activity);
    }

    public void registerGlobal(Object object) {
        // Registering the same object again is ignored, so its section is built only once.
        if (!globals.containsKey(object)) {
            WidgetSection section;
            // A WidgetSection is used as it is; any other object is scanned for its annotations.
            if (object instanceof WidgetSection) {
                section = (WidgetSection) object;
            } else {
                section = buildSection(object);
            }
            // LinkedHashMap keeps registration order, which renderSections reverses so that the
            // newest global is drawn first.
            globals.put(object, section);

            Logger.i("Registered global", section.getName());
            invalidate();
        }
    }

    public void unregisterGlobal(Object object) {
        if (globals.containsKey(object)) {
            globals.remove(object);
            invalidate();
        }
    }

    public void registerContextual(Activity activity, Object object) {
        // A contextual object for an unseen activity first creates that activity's map, which also
        // scans the activity itself.
        if (!contextuals.containsKey(activity)) {
            registerActivity(activity);
        }

        if (!contextuals.get(activity).containsKey(object)) {
            WidgetSection section;
            if (object instanceof WidgetSection) {
                section = (WidgetSection) object;
            } else {
                section = buildSection(object);
            }

            contextuals.get(activity).put(object, section);

            Logger.i("Registered contextual", section.getName());
            invalidate();

        }
    }

    public void unregisterContextual(Activity activity, Object object) {
        WeakHashMap<Object, WidgetSection> objectSections = contextuals.get(activity);
        // An unknown activity or object is ignored and leaves the valid state unchanged.
        if (objectSections != null && objectSections.containsKey(object)) {
            objectSections.remove(object);
            invalidate();
        }
    }

    private WidgetSection buildSection(Object object) {
        return DebugAnnotationScanner.scanObject(object, false);
    }

    @Override
    protected void renderSections() {
        // Nothing happens until both an activity and a view exist, and the invalid flag then stays
        // set so a later refresh retries.
        if (activity != null && getView() != null) {
            sectionContainer.removeAllViews();
            invalid = false;
            // Recording the count here lets isInvalid detect later size changes.
            renderedContextualCount = contextuals.get(activity).size();

            for (WidgetSection section : contextuals.get(activity).values()) {
                renderSection(section);
            }

            // A blank 40dp spacer separates contextual sections from global ones. It is added only
            // when at least one contextual section was drawn.
            if (renderedContextualCount > 0) {
                View separator = new View(activity);
                separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics())));

                sectionContainer.addView(separator);
            }

            // The values are copied before reversing, so the map's own order stays untouched.
            List<WidgetSection> globalSections = new ArrayList<WidgetSection>(globals.values());
            Collections.reverse(globalSections);

            for (WidgetSection section : globalSections) {
                renderSection(section);
            }
        }
    }

    @Override
    protected void refreshSections() {
        for (WidgetSection section : contextuals.get(activity).values()) {
            refreshSection(section);
        }

        for (WidgetSection section : globals.values()) {
            refreshSection(section);
        }
    }

}
