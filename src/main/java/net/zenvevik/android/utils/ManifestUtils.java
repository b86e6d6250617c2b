package net.zenvevik.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class ManifestUtils {

    /** Checks whether all of the given <code>permissions</code> are defined for the application manifest. 
     * @param context 
     * @param permissions 
     * @return <code>true</code> only if all permissions are defined. <code>false</code> otherwise.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns true for an empty permission list. A missing entry and a null requested list are
        // both routed through NameNotFoundException, so either one logs and returns false at the
        // first miss.
        PackageManager packageManager = context.getPackageManager();

        for (String permission : permissions) {
            try {
                String[] requested = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requested == null || !Arrays.asList(requested).contains(permission)) {
                    throw new PackageManager.NameNotFoundException(permission);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.i("Application does not define permission " + permission);
                return false;
            }
        }
        return true;
    }

}
