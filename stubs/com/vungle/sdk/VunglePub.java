/* Stand-in for the old Vungle SDK's VunglePub (com.vungle.sdk), written from this app's callers
   (MainMenuFragment.checkVungleVersion shows getVersionString()). */
package com.vungle.sdk;

public class VunglePub {

    public static String getVersionString() {
        return "VunglePub stand-in (no Vungle SDK in this build)";
    }
}
