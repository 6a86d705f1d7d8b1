package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stand-in for the vendor's HTTP client: a plain DefaultHttpClient that close() shuts down.
 */
public class ProxyHttpClient extends DefaultHttpClient {
    public ProxyHttpClient(Context context, ConnectManager connectManager) {
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
