/*
 * User interface module with a UI section and, when Picasso is on the classpath, a Picasso
 * section. The sections are fixed at construction.
 */
package net.zenvevik.evo.drawer.modules.builtin;

import android.app.Application;

import net.zenvevik.core.utils.Reflection;
import net.zenvevik.evo.drawer.modules.MultiSectionModule;
import net.zenvevik.evo.drawer.sections.builtin.PicassoSection;
import net.zenvevik.evo.drawer.sections.builtin.UiSection;

public class UiModule extends MultiSectionModule {
    public UiModule(Application application) {
        super(application, "User Interface");
        initSections();
    }

    private void initSections() {
        addSection(new UiSection(getApplication()));

        // Checking the class by name means the Picasso section is only created when that library
        // is present.
        if (Reflection.classExists("com.squareup.picasso.Picasso")) {
            addSection(new PicassoSection());
        }
    }
}
