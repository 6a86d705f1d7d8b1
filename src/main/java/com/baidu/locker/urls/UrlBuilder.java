/*
 * Builds signed request URLs for the supercheck and wallpaper endpoints. Each URL carries the app
 * key, a Unix timestamp in seconds and an MD5 sign. The sign covers the app key, the timestamp,
 * the single request parameter and the secret key, joined with no separators. The base domain is
 * read from the lock_network.cfg asset on every build, choosing domain_open in debug builds and
 * domain_all otherwise. The endpoint path is appended to it directly, so the configured domain
 * must end with a slash.
 */
package com.baidu.locker.urls;

import android.content.Context;

import com.baidu.locker.util.AppConfig;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.NetworkUtils;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public final class UrlBuilder {
    private boolean enabled;
    private String domainAll;
    private String domain;
    public Context context;

    private UrlBuilder() {
        this.enabled = true;
        this.domainAll = "http://service.example";
        this.domain = "http://service.example";
    }

    /**
     * Loads lock_network.cfg into domainAll and domain. If the asset cannot be opened or read,
     * both keep their defaults; if domain_all is absent, getProperty returns null and both become
     * null. The stream is closed either way.
     */
    private UrlBuilder(Context context) {
        this.enabled = true;
        this.domainAll = "http://service.example";
        this.domain = "http://service.example";
        this.context = context;
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets()
                    .open("lock_network.cfg");

            properties.load(inputStream);
            this.domainAll = properties.getProperty("domain_all");
            this.domain = this.domainAll;

            LockerLog.debug("DOMAIN_HTTP=" + this.domainAll);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new builder on every call, so the asset is read again each time; synchronized only
     * serialises that construction.
     */
    public static synchronized UrlBuilder getInstance(Context context) {
        return new UrlBuilder(context);
    }

    private String getDomain() {
        return AppConfig.debug ? NetworkUtils.getAssetProperty(
                this.context, "lock_network.cfg", "domain_open")
                : NetworkUtils.getAssetProperty(this.context,
                        "lock_network.cfg", "domain_all");
    }

    public final String buildSupercheckUrl() throws Exception {
        // Dividing milliseconds by 1000 gives whole seconds, and the same string goes into both
        // the sign and the query.
        String timeStamp = String.valueOf(new Date().getTime() / 1000L);
        String appKey = NetworkUtils.getAppKey(this.context);

        // sign = md5(appkey + timestamp + params + secret)
        String sourceString = appKey + timeStamp + "type=4"
                + NetworkUtils.getSecKey(this.context);

        String sign = Md5Util.md5String(sourceString);

        StringBuilder builder = new StringBuilder();
        builder.append(getDomain()).append("root/supercheck");
        builder.append("?appkey=").append(appKey);
        builder.append("&timestamp=").append(timeStamp);
        builder.append("&type=").append(4);
        builder.append("&sign=").append(sign);

        String url = builder.toString();
        LockerLog.debug("root/supercheck = " + url);

        return url;
    }

    public final String buildWallpaperUrl(int page) throws Exception {
        String timeStamp = String.valueOf(new Date().getTime() / 1000L);
        String appKey = NetworkUtils.getAppKey(this.context);

        // Same scheme with the page as the parameter: page 3 signs abc1000page=3s. The sign comes
        // before page in the query, which does not change the signed text.
        String sourceString = appKey + timeStamp + "page=" + page
                + NetworkUtils.getSecKey(this.context);

        String sign = Md5Util.md5String(sourceString);

        StringBuilder builder = new StringBuilder();
        builder.append(getDomain()).append("zeus/wallpaper");
        builder.append("?appkey=").append(appKey);
        builder.append("&timestamp=").append(timeStamp);
        builder.append("&sign=").append(sign);
        builder.append("&page=").append(page);

        String url = builder.toString();
        LockerLog.debugWithTag("url", "wallpaper url = " + url);

        return url;
    }

    public final String buildSplashWallpaperUrl() throws Exception {
        String timeStamp = String.valueOf(new Date().getTime() / 1000L);
        String appKey = NetworkUtils.getAppKey(this.context);

        // The splash list is requested with type 2, and parseWallpapers mirrors this by forcing
        // type "2" on every splash entry.
        String sourceString = appKey + timeStamp + "type=2"
                + NetworkUtils.getSecKey(this.context);

        String sign = Md5Util.md5String(sourceString);

        StringBuilder builder = new StringBuilder();
        builder.append(getDomain()).append("zeus/wallpaper");
        builder.append("?appkey=").append(appKey);
        builder.append("&timestamp=").append(timeStamp);
        builder.append("&sign=").append(sign);
        builder.append("&type=").append(2);

        String url = builder.toString();
        LockerLog.debugWithTag("url", "wallpaper url = " + url);

        return url;
    }
}
