/*
 * Wraps one widget section as a module, taking the module name from that section and adding it as
 * the first section.
 */
package net.zenvevik.evo.drawer.modules;

import android.app.Application;

import net.zenvevik.evo.drawer.sections.WidgetSection;

public class SingleSectionModule extends MultiSectionModule {
    private WidgetSection section;

    public SingleSectionModule(Application application, WidgetSection section) {
        super(application, section.getName());
        this.section = section;
        addSection(section);
    }
}
