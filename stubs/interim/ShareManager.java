package com.baidu.locker.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Interim join, not a stand-in: the members of util/ShareManager.java (which needs the remote
 * config of the wallpaper issue) that the face lock screen calls; shares nothing. Delete this file
 * when the real one compiles.
 */
public final class ShareManager {
    public static boolean isQqInstalled(Context context) {
        return false;
    }

    public static boolean isWeiboInstalled(Context context) {
        return false;
    }

    public static boolean isWeChatInstalled(Context context) {
        return false;
    }

    public static ShareManager getInstance(Context context) {
        return new ShareManager();
    }

    public String createShareImage(Bitmap bitmap, String name, String key) {
        return null;
    }

    public static void share(Context context, String text, String image, int target) {
    }
}
