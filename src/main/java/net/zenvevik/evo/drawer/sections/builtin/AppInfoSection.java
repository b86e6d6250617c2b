/*
 * Non-refreshable section listing the app's version name and code, a fixed drawer version, and
 * each field of the app's BuildConfig whose name begins with D_.
 */
package net.zenvevik.evo.drawer.sections.builtin;

import android.app.Activity;

import java.lang.reflect.Field;

import net.zenvevik.core.utils.Logger;
import net.zenvevik.core.utils.Platform;
import net.zenvevik.evo.drawer.sections.WidgetSection;

public class AppInfoSection extends WidgetSection {
    private static final String BUILD_CONFIG_FIELD_PREFIX = "D_";

    public AppInfoSection() {
        super("Build Information", false);
    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared first so attaching again does not duplicate rows.
        clearWidgets();
        addTextWidget("Name", Platform.getAppVersionName(activity));
        addTextWidget("Code", String.valueOf(Platform.getAppVersionCode(activity)));
        addTextWidget("Drawer", "0.4.1-SNAPSHOT");
        getBuildConfigInfo(activity.getPackageName());
    }

    private void getBuildConfigInfo(String packageName) {
        try {
            // Found through the activity's package name; if the class is absent the error is
            // logged and only the version rows remain.
            Class<?> buildConfig = Class.forName(packageName + ".BuildConfig");

            for (Field field : buildConfig.getDeclaredFields()) {
                if (field.getName().startsWith(BUILD_CONFIG_FIELD_PREFIX)) {
                    // Fields are read as statics with get(null); row order follows
                    // getDeclaredFields, which gives no guaranteed order.
                    addTextWidget(getBuildConfigFieldName(field.getName()), String.valueOf(field.get(null)));
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            Logger.e(e);
        }
    }

    // Turns e.g. "D_API_URL" into "Api Url"
    private String getBuildConfigFieldName(String fieldName) {
        // replace drops every occurrence of D_, not only the leading one, so D_MODE_D_X becomes
        // MODE_X and then Mode X.
        String name = fieldName.replace(BUILD_CONFIG_FIELD_PREFIX, "");
        String result = "";
        for (String word : name.split("_")) {
            result = result + " " + word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
        }
        return result.trim();
    }
}
