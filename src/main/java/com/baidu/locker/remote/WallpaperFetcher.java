/*
 * Downloads wallpaper listings from the server and turns them into WallpaperInfo records marked as
 * online. fetchWallpapers returns one page of the regular list to its caller.
 * fetchSplashWallpapers runs only on Wi-Fi: it replaces the online wallpapers in WallpaperDatabase
 * with the splash list and pre-downloads their images. Both build a signed URL through UrlBuilder,
 * read it with the inherited fetchText and share parseWallpapers for the JSON. Images are stored
 * in the app's private files directory under the MD5 of their URL.
 */
package com.baidu.locker.remote;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.locker.urls.UrlBuilder;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WallpaperFetcher extends RemoteFetcher {
    private UrlBuilder urlBuilder;

    public WallpaperFetcher(Context ctx, Handler h) {
        super(ctx, null);
        this.urlBuilder = UrlBuilder.getInstance(ctx);
    }

    /**
     * Returns null when the URL cannot be built, the response is empty or the JSON fails to parse.
     * A response without a list gives an empty list.
     */
    public final List<WallpaperInfo> fetchWallpapers(int pageIndex) {
        List<WallpaperInfo> wallpapers = null;

        try {
            String url = UrlBuilder.getInstance(this.context).buildWallpaperUrl(
                    pageIndex);
            String urlResponse = fetchText(url);
            wallpapers = parseWallpapers(urlResponse, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return wallpapers;
    }

    /**
     * Expects an object whose response member holds a list array, and skips array entries that are
     * not objects. Missing string fields become empty strings through optString, and every entry
     * is marked online and unselected.
     */
    private static List<WallpaperInfo> parseWallpapers(String urlResponse,
            boolean isSplash) {

        if (TextUtils.isEmpty(urlResponse)) {
            return null;
        }

        LockerLog.debugWithTag("wallpaper", "paserWallPaperInfo="
                + urlResponse);
        List<WallpaperInfo> wallpapers = new ArrayList<WallpaperInfo>();

        try {
            JSONObject responseObj = new JSONObject(urlResponse);
            JSONObject responseInfo = responseObj.optJSONObject("response");

            if (responseInfo != null) {
                JSONArray listObj = responseInfo.optJSONArray("list");

                if (listObj != null && listObj.length() > 0) {

                    for (int i = 0; i < listObj.length(); i++) {
                        JSONObject jsonObj = listObj.optJSONObject(i);

                        if (jsonObj != null) {

                            WallpaperInfo paper = new WallpaperInfo();

                            paper.title = jsonObj.optString("title");

                            if (isSplash) {
                                // splash wallpaper is from type 2
                                paper.type = "2";
                            } else {
                                // A missing or non-numeric type becomes "0" through optInt.
                                paper.type = "" + jsonObj.optInt("type");
                            }

                            paper.imagePath = jsonObj.optString("url");
                            paper.miniUrl = jsonObj.optString("url_mini");
                            paper.isOnline = true;
                            paper.isSelected = false;

                            LockerLog.debugWithTag("url", " paper.miniUrl "
                                    + paper.miniUrl);
                            wallpapers.add(paper);
                        }

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure discards the entries already read and returns null, so callers
            // never receive a partial list.
            return null;
        }

        return wallpapers;
    }

    /**
     * Returns at once without Wi-Fi, and checks Wi-Fi again before each image so downloading stops
     * when the connection drops.
     */
    public final void fetchSplashWallpapers() {
        if (!NetworkUtils.isWifiConnected(this.context)) {
            return;
        }
        LockerLog.debugWithTag("wallpaper", "fetchSplashWallPaper s");

        try {
            String url = UrlBuilder.getInstance(this.context)
                    .buildSplashWallpaperUrl();
            String urlResponse = fetchText(url);
            List<WallpaperInfo> splashWallpapers = parseWallpapers(urlResponse,
                    true);

            // Old online rows are deleted only after a successful parse, so a failed fetch keeps
            // them. A response with an empty list still clears them and inserts nothing.
            if (splashWallpapers != null) {
                WallpaperDatabase.getInstance(context)
                        .deleteOnlineWallpapers();
                WallpaperDatabase.getInstance(context).insertOnlineWallpapers(
                        splashWallpapers);

                int cachedCount = 0;
                for (WallpaperInfo splashWallpaper : splashWallpapers) {
                    if (!NetworkUtils.isWifiConnected(this.context)) {
                        break;
                    }
                    String imagePath = splashWallpaper.imagePath;

                    boolean downloaded = false;

                    if (!TextUtils.isEmpty(imagePath)) {
                        LockerLog.debugWithTag("wallpaper", "downlaodFile "
                                + imagePath);

                        String fileName = Md5Util.md5String(imagePath);
                        if (fileName == null) {
                            downloaded = false;
                        } else {
                            File paperFile = this.context
                                    .getFileStreamPath(fileName);

                            // A nonempty file already on disk counts as downloaded without using
                            // the network. Otherwise the return value of downloadFile decides.
                            downloaded = paperFile.exists()
                                    && paperFile.length() > 0 ? true
                                    : this.client.downloadFile(imagePath, null,
                                            paperFile);
                        }
                    }

                    if (downloaded) {
                        cachedCount++;
                        // Cached files and fresh downloads both count, while failures do not.
                        // After the seventh success the count is 7, which exceeds 6, so at most
                        // seven images are ensured per run.
                        if (cachedCount > 6) {
                            break;
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
