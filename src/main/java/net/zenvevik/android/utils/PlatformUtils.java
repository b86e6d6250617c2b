package net.zenvevik.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/** 
 * Utility tools for the phone device.
 * 
 */
public class PlatformUtils {

    /**
     * Set on the first isTablet call and reused for the rest of the process. It is public and
     * writable, and setting it back to null forces a recomputation.
     */
    public static Boolean cachedIsTablet = null;

    /**
     * Obtains the package info for the app.
     * 
     * @param context
     * @return the {@link PackageInfo} for this app
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Stays null when the package lookup fails.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // intentionally ignored
        }
        return pi;
    }

    /**
     * Returns a pseudo-unique ID, which is especially good to identify
     * sessions.
     * 
     * @param context
     *            the context to use for obtaining the ANDROID_ID
     * @return the ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        // Falls back to the Settings.System key only when the Secure value is null. The result can
        // still be null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * Returns IMEI for the phone.
     * 
     * @param context
     *            the context to use for obtaining the IMEI
     * @return the IMEI
     */
    public static String getIMEI(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
    }

    /**
     * Returns a pseudo-unique ID, which is especially good to identify
     * sessions.
     * 
     * @param context
     *            the context to use for obtaining the ANDROID_ID
     * @param defaultValue
     *            the value returned when no ANDROID_ID is available
     * @return the ANDROID_ID
     */
    public static String getAndroidId(Context context, String defaultValue) {
        String androidId = getAndroidId(context);
        if (androidId == null) {
            androidId = defaultValue;
        }
        return androidId;
    }

    /**
     * Gets the application version (as provided with versionName)
     * 
     * @param context
     *            the context to use to derive the application version
     * @return the name of the version of the current application (setup in the
     *         AndroidManifest.xml)
     */
    public static String getApplicationVersionString(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Returns null when the lookup fails, after logging the exception.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
        }
        return null;
    }

    /**
     * Gets the application version code (generated index, see
     * android:versionCode in the manifest for more info)
     * 
     * @param context
     *            the context to use to derive the application version
     * @return the versionCode of the current application version.
     */
    public static int getApplicationVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // A return of 0 means the lookup failed.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
        }
        return 0;
    }

    /**
     * Gets the maximum memory consumable for this application in MB.
     * 
     * @return the max available memory in MB
     */
    public static long getMaxMemory() {
        Runtime rt = Runtime.getRuntime();
        // Integer division rounds down. For example, 268435456 bytes gives 256.
        return rt.maxMemory() / 1024 / 1024;
    }

    /**
     * Check if is tablet. Check is performed based on the screen diagonal in
     * inches, computed from the pixel size and density.
     * 
     * @param context
     *            the context
     * @return true, if is tablet
     */
    public static boolean isTablet(Context context) {
        if (cachedIsTablet != null) {
            return cachedIsTablet;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        // Diagonal in pixels divided by dpi gives inches. For example, 1080x1920 at 480 dpi gives
        // sqrt(4852800) ≈ 2202.9 px, which is about 4.59 inches, so the result is false.
        double screenSize = Math.sqrt(x + y) / dm.densityDpi;

        // Only a diagonal strictly above 6.0 inches counts as a tablet.
        if (screenSize > 6.0) {
            cachedIsTablet = true;
        } else {
            cachedIsTablet = false;
        }
        return cachedIsTablet;
    }

    /**
     * Will return the Google account of this device or null if there is no
     * such.
     * 
     * @param context
     *            the context
     * @return the logged in google account or null if there is no login.
     */
    public static String getLoggedInGoogleAccount(Context context) {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Returns the name of the first "com.google" account in the order AccountManager lists
        // them.
        Account[] list = manager.getAccounts();
        for (Account account : list) {
            if (account.type.equals("com.google")) {
                return account.name;

            }
        }

        return null;
    }

    public static boolean isDeviceRooted() {
        // Reports rooted at once if Build.TAGS contains "test-keys" or /system/app/Superuser.apk
        // exists. Otherwise the "which su" probe decides: a non-zero exit or any exception gives
        // false.
        boolean test = true;
        String buildTags = android.os.Build.TAGS;
        if ((buildTags != null) && (buildTags.contains("test-keys"))) {
            test = true;
        } else {
            try {
                File file = new File("/system/app/Superuser.apk");
                if (file.exists()) {
                    return test;
                }
            } catch (Exception e1) {
                // intentionally ignored
            }
            // treated as rooted unless running "which su" fails
            try {
                Process process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
                // Blocks the calling thread until the spawned process exits.
                if (process.waitFor() != 0) {
                    test = false;
                }
            } catch (Exception e2) {
                test = false;
            }
        }
        return test;
    }
    
    /**
     * Filled only by getPlatformInfo. Fields are package-private with getters only, so callers
     * outside this package cannot change them.
     */
    public static class PlatformInfo {
		String applicationVersion;
		String locale;
		String androidId;
		String phoneModel;
		String phoneBrand;
		String product;
		String device;
		String androidVersion;
		String buildTags;
		String buildType;
		String maxMemory;
		String networkMode;
		String networkProxy;
		boolean rooted;
		int appVersionCode;
		
		
		public boolean isRooted() {
			return rooted;
		}
		public int getAppVersionCode() {
			return appVersionCode;
		}
		public String getMaxMemory() {
			return maxMemory;
		}
		public String getApplicationVersion() {
			return applicationVersion;
		}
		public String getLocale() {
			return locale;
		}
		public String getAndroidId() {
			return androidId;
		}
		public String getPhoneModel() {
			return phoneModel;
		}
		public String getPhoneBrand() {
			return phoneBrand;
		}
		public String getProduct() {
			return product;
		}
		public String getDevice() {
			return device;
		}
		public String getAndroidVersion() {
			return androidVersion;
		}
		public String getBuildTags() {
			return buildTags;
		}
		public String getBuildType() {
			return buildType;
		}
		public String getNetworkMode() {
			return networkMode;
		}
		
		public String getNetworkProxy() {
			return networkProxy;
		}
    	
    }

    public static PlatformInfo getPlatformInfo(Context context) {
    	// Can block, because isDeviceRooted may spawn and wait for a process.
    	PlatformInfo info = new PlatformInfo();
		info.applicationVersion = getApplicationVersionString(context);
		info.appVersionCode = getApplicationVersionCode(context);
		info.locale = Locale.getDefault().toString();
		// Uses "n/a" when no ANDROID_ID is available.
		info.androidId = getAndroidId(context, "n/a");
		info.rooted = isDeviceRooted();
		info.phoneModel = android.os.Build.MODEL;
		info.phoneBrand = android.os.Build.BRAND;
		info.product = android.os.Build.PRODUCT;
		info.device = android.os.Build.DEVICE;
		// Formatted as "<release> <build id> (build <incremental>)".
		info.androidVersion = android.os.Build.VERSION.RELEASE + " "
				+ android.os.Build.ID + " ("
				+ "build " + android.os.Build.VERSION.INCREMENTAL + ")";
		info.buildTags = android.os.Build.TAGS;
		info.buildType = android.os.Build.TYPE;
		info.maxMemory = String.valueOf(getMaxMemory());
		ContentResolver resolver = context.getContentResolver();
		try {
			// networkMode reflects whether Wi-Fi is switched on, not the active connection. If
			// WIFI_ON is missing, networkMode and networkProxy both stay null.
			int on = Settings.Secure.getInt(resolver, Settings.Secure.WIFI_ON);
			if (on == 0) {
				info.networkMode = "DATA";
			} else {
				info.networkMode = "WIFI";
			}
			info.networkProxy = Settings.Secure.getString(resolver,
					Settings.Secure.HTTP_PROXY);
		} catch (Settings.SettingNotFoundException ex) {
			// network info stays unset
		}
		return info;
    }



}
