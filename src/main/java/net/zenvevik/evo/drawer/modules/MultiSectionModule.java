/*
 * Module that shows an ordered list of widget sections inside one container view. The container is
 * looked up once the view is created. Attaching forwards onAttach to every section and then
 * rebuilds the container, detaching forwards onDetach, and refresh asks each section to refresh in
 * place. Subclasses fill the list through addSection or setSections.
 */
package net.zenvevik.evo.drawer.modules;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.core.utils.Views;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.sections.WidgetSection;

public abstract class MultiSectionModule extends Module {
    private String name;
    private List<WidgetSection> sections;
    protected ViewGroup sectionContainer;

    public MultiSectionModule(Application application, String name) {
        super(application);
        this.name = name;
        this.sections = new ArrayList<WidgetSection>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drawer_module_debug;
    }

    @Override
    protected void onViewCreated(View view) {
        // This must run before renderSections, which writes into this container without a null
        // check.
        sectionContainer = (ViewGroup) Views.findById(view, R.id.debug_section_container);
    }

    @Override
    public void onAttach(Activity activity) {
        for (WidgetSection section : sections) {
            section.onAttach(activity);
        }

        renderSections();
    }

    @Override
    public void onDetach(Activity activity) {
        for (WidgetSection section : sections) {
            section.onDetach(activity);
        }
    }

    @Override
    public void onRefresh() {
        refreshSections();
    }

    protected List<WidgetSection> getSections() {
        return sections;
    }

    protected void setSections(List<WidgetSection> sections) {
        this.sections = sections;
    }

    protected void addSection(WidgetSection section) {
        sections.add(section);
    }

    protected void renderSections() {
        // With no activity nothing is drawn, and the container keeps whatever children it already
        // had.
        if (activity != null) {
            // Clearing first keeps repeated renders from stacking duplicate section views.
            sectionContainer.removeAllViews();
            for (WidgetSection section : sections) {
                renderSection(section);
            }
        }
    }

    protected void renderSection(WidgetSection section) {
        // Each section builds a fresh view for the current activity, and refresh then fills it
        // with data; views appear in list order.
        sectionContainer.addView(section.createView(getActivity(), sectionContainer));
        section.refresh(getActivity());
    }

    protected void refreshSections() {
        for (WidgetSection section : sections) {
            refreshSection(section);
        }
    }

    protected void refreshSection(WidgetSection section) {
        section.refresh(getActivity());
    }
}
