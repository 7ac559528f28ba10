/*
 * Reports whether the device has a connected network and whether that network is Wi-Fi; both
 * answers come from the active network info.
 */
package me.meia.meiaedu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetUtils {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private NetUtils() {
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give null, which each check
        // treats as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
