/*
 * Base class for the remote fetchers: it holds the context and an HttpUtil client built from the
 * context and the given handler, and offers fetchText to read a URL's body as a string.
 */
package com.baidu.locker.remote;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.locker.http.HttpUtil;

public class RemoteFetcher {
    protected Context context;
    protected HttpUtil client;

    private Handler handler;

    public RemoteFetcher(Context context, Handler handler) {
        this.client = new HttpUtil(context, handler);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns null, never an empty string, when the URL is empty, the body is empty or the
     * download throws, so callers need only a null check.
     */
    public final String fetchText(String url) {
        String response = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                String res = this.client.downloadImage(url);
                if (!TextUtils.isEmpty(res)) {
                    response = res;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
