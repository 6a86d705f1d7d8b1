/*
 * Reads the active network from ConnectivityManager on every call, with no caching. It reports
 * whether that network is connected, its type, and whether the type counts as Wi-Fi according to
 * UpdateUtils.isWifi.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network as the update library sees it.
 */
public final class NetworkState {

    private final Context context;

    public NetworkState(Context context) {
        // Holds the application context, so keeping this object does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    private NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The connected network's type (ConnectivityManager.TYPE_*), or null with none. */
    public Integer getType() {
        NetworkInfo info = active();
        // A network that exists but is not connected is reported as null, the same as no network.
        return info != null && info.isConnected() ? Integer.valueOf(info.getType()) : null;
    }

    public boolean isConnected() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        return UpdateUtils.isWifi(getType());
    }
}
