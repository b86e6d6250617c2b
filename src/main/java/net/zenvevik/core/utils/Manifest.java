/*
 * Answers permission and manifest meta-data queries for the given Context's package.
 */
package net.zenvevik.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Manifest {
    public static boolean hasPermissions(Context context, String... permissions) {
        for (final String permissionName : permissions) {
            // Every permission must be granted; the first denied one ends the check, and an empty
            // list returns true.
            if (context.checkCallingOrSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getMetaData(Context context, final String key) {
        final PackageInfo packageInfo = Platform.getPackageInfo(context);
        // Without a meta-data bundle the result is null; Bundle.getString also gives null for an
        // absent or non-String value.
        if (packageInfo.applicationInfo.metaData != null) {
            return packageInfo.applicationInfo.metaData.getString(key);
        }
        return null;
    }
}
