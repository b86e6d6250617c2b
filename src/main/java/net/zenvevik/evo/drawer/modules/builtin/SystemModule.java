/*
 * Fixed module with three sections added once at construction: system, platform info built from
 * the application, and app info. They are displayed in that order.
 */
package net.zenvevik.evo.drawer.modules.builtin;

import android.app.Application;

import net.zenvevik.evo.drawer.modules.MultiSectionModule;
import net.zenvevik.evo.drawer.sections.builtin.AppInfoSection;
import net.zenvevik.evo.drawer.sections.builtin.PlatformInfoSection;
import net.zenvevik.evo.drawer.sections.builtin.SystemSection;

public class SystemModule extends MultiSectionModule {
    public SystemModule(Application application) {
        super(application, "System");

        // Sections are added in the constructor, so they exist before the first attach renders
        // them.
        initSections();
    }

    private void initSections() {
        addSection(new SystemSection());
        addSection(new PlatformInfoSection(getApplication()));
        addSection(new AppInfoSection());
    }
}
