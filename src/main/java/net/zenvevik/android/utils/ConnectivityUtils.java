package net.zenvevik.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells over which kind of network the device is connected right now.
 */
public class ConnectivityUtils {

    /**
     * @param context
     * @return <code>true</code> if the device is connected to any network.
     */
    public static boolean hasNetworkConnection(Context context) {
        return getConnectedNetwork(context) != null;
    }

    /**
     * @param context
     * @return <code>true</code> if the active connection goes over Wi-Fi.
     */
    public static boolean hasWifiConnection(Context context) {
        NetworkInfo info = getConnectedNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @param context
     * @return <code>true</code> if the active connection goes over mobile data.
     */
    public static boolean hasDataConnection(Context context) {
        NetworkInfo info = getConnectedNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getConnectedNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

}
