/*
 * Checks at runtime whether classes are on the classpath by loading them with Class.forName. A
 * missing class is logged rather than thrown.
 */
package ixty.util;

public class DependencyChecker {

    public static void checkProvided() {
        // The result is not returned, and the error appears in the log only when debug logging is
        // enabled.
        findClassForName("com.google.android.gms.ads.identifier.AdvertisingIdClient", "Google Play Services");
    }

    public static boolean isClassPresent(String fqcn) {
        try {
            Class.forName(fqcn);
            return true;
        } catch (ClassNotFoundException e) {
            IxtyLog.e("LibraryChecker[check()] Class " + fqcn + " does not exist.", e);
            return false;
        }

    }

    private static void findClassForName(String className, String libraryName) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            IxtyLog.e("LibraryChecker[check()] " + libraryName + " library does not exist. Have you tried to add the library into the classpath.", e);
        }
    }
}
