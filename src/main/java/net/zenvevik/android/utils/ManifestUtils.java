package net.zenvevik.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {

    /** Checks whether all of the given <code>permissions</code> are defined for the application manifest. 
     * @param context 
     * @param permissions 
     * @return <code>true</code> only if all permissions are defined. <code>false</code> otherwise.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        PackageManager packageManager = context.getPackageManager();

        for (String permission : permissions) {
            try {
                packageManager.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.i("Application does not define permission " + permission);
                return false;
            }
        }
        return true;
    }

}
