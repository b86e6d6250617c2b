package net.zenvevik.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Provides static checks on the running platform: the OS version, this app's package version, and
 * whether the device appears rooted. The package lookups share getPackageInfo and return null or 0
 * when it fails.
 */
public class Platform {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public static boolean isIcsOrNewer() {
        // Ice Cream Sandwich is API level 14.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Package info of this app, with the application meta-data filled in.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            // Logs the failure and returns null. Callers such as the two version getters must
            // handle null.
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static int getAppVersionCode(Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        // Returns 0 when the package info cannot be read.
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    /**
     * A device counts as rooted when it runs a test-keys build or carries a su binary.
     */
    public static boolean isDeviceRooted() {
        final String buildTags = Build.TAGS;
        // A test-keys tag alone is enough. Otherwise the method returns true as soon as any listed
        // path exists, and false if none does.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
