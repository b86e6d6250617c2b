/*
 * Lists one section per shared-preferences file. The list is rebuilt from the files found on every
 * attach and refresh, so newly created or deleted files show up.
 */
package net.zenvevik.evo.drawer.modules.builtin;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import net.zenvevik.evo.drawer.modules.MultiSectionModule;
import net.zenvevik.evo.drawer.sections.builtin.PreferenceSection;
import net.zenvevik.evo.utility.PreferencesHelper;

public class PreferencesModule extends MultiSectionModule {
    public PreferencesModule(Application application) {
        super(application, "Preference Viewer");
    }

    @Override
    public void onAttach(Activity activity) {
        // Replaces the parent attach without forwarding onAttach to sections, because the sections
        // are recreated here each time.
        buildSections();
        renderSections();
    }

    @Override
    public void onRefresh() {
        buildSections();
        renderSections();
    }

    private void buildSections() {
        // Clearing first keeps sections from piling up across rebuilds.
        getSections().clear();

        List<String> prefsFiles = PreferencesHelper.getPreferenceFiles(getApplication());

        for (String pref : prefsFiles) {
            addSection(new PreferenceSection(pref));
        }
    }
}
