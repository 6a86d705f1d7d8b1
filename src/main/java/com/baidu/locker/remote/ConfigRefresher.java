/*
 * Fetches the remote configuration from the supercheck endpoint, decrypts its payload and stores
 * the notification style and share settings in LockerPreferences. It can then download the share
 * images those settings point to. refreshConfig must run before prefetchShareImages can find URLs
 * in the preferences, and both use the HttpUtil client inherited from RemoteFetcher. Images are
 * cached in the app's private files directory under the MD5 of their URL, the same naming
 * WallpaperFetcher uses, so a file either class already saved is reused.
 */
package com.baidu.locker.remote;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.locker.urls.UrlBuilder;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.util.PushMessageDecoder;

import java.io.File;

import org.json.JSONObject;

public final class ConfigRefresher extends RemoteFetcher {
    private UrlBuilder urlBuilder;
    private LockerPreferences settings;

    public ConfigRefresher(Context context, Handler handler) {
        super(context, null);
        this.urlBuilder = UrlBuilder.getInstance(context);
        this.settings = new LockerPreferences(this.context);
    }

    /**
     * The fetch and the parse are each wrapped in a catch, so any failure, including a missing
     * required key, ends the refresh with only a stack trace. Settings written before the failing
     * key stay written.
     */
    public final void refreshConfig() {
        try {
            String url = this.urlBuilder.buildSupercheckUrl();
            String refreshConfigInfo = fetchText(url);
            LockerLog.debugWithTag("lzf", "refreshConfigInfo="
                    + refreshConfigInfo);

            if (!TextUtils.isEmpty(refreshConfigInfo)) {
                String data = null;

                try {
                    JSONObject objectAll = new JSONObject(refreshConfigInfo);
                    // getString throws when the data key is absent, which skips the whole update
                    // through the inner catch.
                    data = objectAll.getString("data");

                    if (data != null) {
                        // the payload is encrypted with the app secret
                        String real_data = PushMessageDecoder
                                .decodePushMessage(
                                        NetworkUtils.getSecKey(this.context),
                                        data.getBytes()).trim();
                        LockerLog.debugWithTag("lzf", "root/supercheck/ data = "
                                + real_data);
                        JSONObject objectData = new JSONObject(real_data);

                        if (objectData.has("msg_style")) {
                            int type = objectData.getInt("msg_style");
                            // msg_style arrives one-based and is stored zero-based, so a value of
                            // 3 is saved as 2. Zero or negative values leave the stored type
                            // unchanged.
                            if (type > 0) {
                                this.settings.setNotifyWidgetType(type - 1);
                            }
                        }

                        JSONObject face_share = objectData
                                .optJSONObject("face_share");
                        // optJSONObject yields null for a missing section, and that null is handed
                        // to saveShareConfig with its section name.
                        this.settings.saveShareConfig(face_share, "face");

                        JSONObject voice_share = objectData
                                .optJSONObject("voice_share");
                        this.settings.saveShareConfig(voice_share, "voice");

                        JSONObject wallpaper_share = objectData
                                .optJSONObject("wallpaper_share");
                        this.settings.saveShareConfig(wallpaper_share,
                                "wall_paper");

                        JSONObject about_share = objectData
                                .optJSONObject("about_share");
                        this.settings.saveShareConfig(about_share, "about");

                        JSONObject base_share = objectData
                                .optJSONObject("base_share");
                        // Unlike the sections above, base_share and its word and qr_code keys are
                        // required. If any of them is missing, an exception is thrown and
                        // weibo_msg is then not saved either.
                        String baseShareWord = base_share.getString("word");
                        this.settings.setShareBaseWord(baseShareWord);
                        String baseShareQrcodeUrl = base_share
                                .getString("qr_code");
                        this.settings.setShareBaseQrcodeUrl(baseShareQrcodeUrl);

                        String weiboMsg = objectData.getString("weibo_msg");
                        this.settings.setShareWeiboMsg(weiboMsg);

                        objectData.getJSONArray("kill_rival");
                        objectData.getJSONArray("cover_rival");
                        objectData.getJSONArray("avoid_rival");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when offline or when the URL is empty, and skips a URL whose MD5 cannot be
     * computed. Only a file that exists with nonzero length counts as cached, so an empty leftover
     * file is downloaded again.
     */
    private void cacheFileIfMissing(String url) {
        if (NetworkUtils.isNetworkConnected(this.context) && !TextUtils.isEmpty(url)) {

            String fileName = Md5Util.md5String(url);
            if (fileName == null) {
                return;
            }

            File file = this.context.getFileStreamPath(fileName);
            if (file.exists() && file.length() > 0) {
                return;
            }

            this.client.downloadFile(url, null, file);
        }
    }

    /**
     * Reads the URLs refreshConfig saved and caches the four section top images, then the base QR
     * code, one after another; empty URLs are skipped inside cacheFileIfMissing.
     */
    public final void prefetchShareImages() {
        String shareTopImgUrl = this.settings.getShareTopImgUrl("face");
        cacheFileIfMissing(shareTopImgUrl);

        shareTopImgUrl = this.settings.getShareTopImgUrl("voice");
        cacheFileIfMissing(shareTopImgUrl);

        shareTopImgUrl = this.settings.getShareTopImgUrl("wall_paper");
        cacheFileIfMissing(shareTopImgUrl);

        shareTopImgUrl = this.settings.getShareTopImgUrl("about");
        cacheFileIfMissing(shareTopImgUrl);

        shareTopImgUrl = this.settings.getShareBaseQrcodeUrl();
        cacheFileIfMissing(shareTopImgUrl);
    }
}
