package com.baidu.android.common.net;

import android.content.Context;

/**
 * Stand-in for the vendor's connection helper that ProxyHttpClient is built with; no proxy.
 */
public class ConnectManager {
    public ConnectManager(Context context) {
    }
}
