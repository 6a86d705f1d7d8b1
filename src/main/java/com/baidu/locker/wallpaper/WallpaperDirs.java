package com.baidu.locker.wallpaper;

import android.content.Context;

import com.baidu.locker.util.NetworkUtils;

import java.io.File;

/**
 * Where the wallpapers the user sets are saved: a folder inside the app's own folder.
 */
public final class WallpaperDirs {

    public static String getDir(Context context) {
        File dir = new File(NetworkUtils.getLockerDir(context), "wallpaper");
        if (!dir.exists()) {
            // Parent folders are made as well. The path is returned whether or not the folder
            // could be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
