/*
 * Holds one update's details in public fields and derives an internal status code from the network
 * state given at construction.
 */
package com.daldato.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;

public final class UpdateInfo {

    public String apkPath;

    public boolean wifiOnly;

    public String md5;

    public String savePath;

    public int errorCode;

    public int retryCount;

    // 状态
    public int downloadStatus;

    public int updateType;

    public String sourceUrl;

    public long fileSize;

    public String downloadUrl;

    public String description;

    public int versionCode;

    public String versionName;

    public String packageName;

    public int priority;

    public boolean mandatory;

    private Context context;

    private NetworkState networkState;

    /**
     * networkState must be non-null, because getStatus dereferences it on every call without a
     * check.
     */
    public UpdateInfo(Context context, NetworkState networkState) {
        this.context = context;
        this.networkState = networkState;
    }

    /**
     * 内部使用的状态
     */
    public final int getStatus() {
        // Status starts at 1 and stays there when the network type is Wi-Fi.
        int status = 1;

        Integer networkType = networkState.getType();

        // A null network type gives status 2.
        if (networkType == null) {
            status = 2;
        } else if (networkType != ConnectivityManager.TYPE_WIFI) {
            // A non-Wi-Fi type while the state still reports connected Wi-Fi gives status 5.
            if (networkState.isConnected() && networkState.isWifi()) {
                status = 5;
            } else {
                if (fileSize > 0) {
                    if (networkType != ConnectivityManager.TYPE_WIFI) {
                        if (priority == 0) {
                            // the initial status is kept
                        }
                    }
                }
            }
        }

        return status;
    }
}
