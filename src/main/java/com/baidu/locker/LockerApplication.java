package com.baidu.locker;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.baidu.batsdk.BatSDK;
import com.baidu.batsdk.SdkConfig;
import com.baidu.locker.service.ScreenLockService;
import com.baidu.locker.util.AppConfig;
import com.baidu.locker.util.AppInitializer;
import com.baidu.locker.util.DailyWorkScheduler;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.util.UfoConfigurator;
import com.baidu.locker.util.ZipUtils;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperDirs;
import com.baidu.locker.wallpaper.WallpaperFileObserver;
import com.baidu.locker.wallpaper.WallpaperInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Process start: the display size, the image loader, the usage count, the crash reports, the lock
 * service, the default wallpapers, the watch on the saved wallpapers, the daily work's alarm and the
 * feedback SDK.
 */
public class LockerApplication extends Application {

    /** Held here: a FileObserver stops watching once it is collected. */
    private WallpaperFileObserver wallpaperObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Stored once at process start; nothing in this class updates the size afterwards.
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppInitializer.init(this);
        // The addresses are set before BatSDK.init, because init starts sending earlier crash
        // files straight away.
        SdkConfig.uploadUrl = getString(R.string.crash_upload_url);
        SdkConfig.syncUrl = getString(R.string.crash_sync_url);
        // The crash handler goes in here, so a crash in the steps above is not recorded.
        BatSDK.init(this);
        installDefaultWallpapers();
        wallpaperObserver = new WallpaperFileObserver(this, WallpaperDirs.getDir(this));
        wallpaperObserver.startWatching();
        DailyWorkScheduler.scheduleDailyWork(this);
        startService(new Intent(this, ScreenLockService.class));
        new UfoConfigurator(this).initUfoSdk();
    }

    /**
     * First start: unpacks the asset default_wallpapers.zip into the app's folder, records its
     * images as the default wallpapers and selects the first when nothing is selected yet.
     */
    private void installDefaultWallpapers() {
        WallpaperDatabase database = WallpaperDatabase.getInstance(this);
        // Any recorded default means an earlier start installed them. While none is recorded,
        // every start tries again.
        if (!database.getDefaultWallpapers().isEmpty()) {
            return;
        }
        // The asset is copied to a file because unzip takes a File. The copy is deleted in finally
        // whether or not it worked.
        File zip = new File(getCacheDir(), "default_wallpapers.zip");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("default_wallpapers.zip");
            out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Closed before unzipping so the file holds every byte; the second close in finally is
            // harmless.
            out.close();
            List<WallpaperInfo> defaults = ZipUtils.unzip(zip, new File(NetworkUtils.getLockerDir(this), "default"), true);
            for (WallpaperInfo info : defaults) {
                info.isDefault = true;
                database.updateWallpaper(info);
            }
            // The first default is selected only when no wallpaper is selected yet, so the user's
            // choice is kept.
            if (database.getSelectedPath() == null && !defaults.isEmpty()) {
                defaults.get(0).isSelected = true;
                database.saveWallpaper(defaults.get(0));
            }
        } catch (Exception e) {
            // A failure is logged and start-up goes on without default wallpapers.
            LockerLog.error("default wallpapers: " + e);
        } finally {
            NetworkUtils.closeInputStream(in);
            NetworkUtils.closeOutputStream(out);
            zip.delete();
        }
    }
}
