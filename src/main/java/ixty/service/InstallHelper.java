/*
 * Gathers the device's build, screen and locale facts into the REST api's Device and LocaleInfo
 * objects. Both methods are static and read everything fresh from the context on each call.
 */
package ixty.service;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import ixty.internal.RestAPI;
import ixty.util.IxtyLog;

import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects the device and locale data sent with the install registration.
 */
public class InstallHelper {

    private static final String OS_NAME = "Android";

    /**
     * Has only static helpers, so it is never instantiated.
     */
    private InstallHelper() {
    }

    public static RestAPI.Device GetDevice(Context context) {
        RestAPI.Device device = new RestAPI.Device();
        device.manufacturer = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.osName = OS_NAME;
        device.osVersion = Build.VERSION.RELEASE;
        device.apiLevel = Build.VERSION.SDK_INT;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // When there are no display metrics, the screen fields stay at their defaults.
        if (metrics != null) {
            device.screenWidth = metrics.widthPixels;
            device.screenHeight = metrics.heightPixels;
            device.screenDensityDpi = metrics.densityDpi;
        }
        return device;
    }

    public static RestAPI.LocaleInfo GetLocaleInfo(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the JVM default locale when the configuration has none.
        if (locale == null) {
            locale = Locale.getDefault();
        }

        RestAPI.LocaleInfo localeInfo = new RestAPI.LocaleInfo();
        localeInfo.language = locale.getLanguage();
        localeInfo.country = locale.getCountry();
        localeInfo.timeZone = TimeZone.getDefault().getID();
        try {
            // A currency exists only for a country, so locales without one (such as plain "en")
            // leave currency unset.
            if (locale.getCountry().length() > 0) {
                localeInfo.currency = Currency.getInstance(locale).getCurrencyCode();
            }
        } catch (IllegalArgumentException e) {
            IxtyLog.d("InstallHelper[GetLocaleInfo] No currency for locale %s", locale.toString());
        }
        return localeInfo;
    }
}
