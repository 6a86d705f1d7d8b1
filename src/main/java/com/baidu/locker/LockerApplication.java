package com.baidu.locker;

import android.app.Application;
import android.util.DisplayMetrics;

import com.baidu.batsdk.BatSDK;
import com.baidu.locker.util.AppConfig;
import com.baidu.locker.util.AppInitializer;
import com.baidu.locker.util.UfoConfigurator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Process start: the display size, the image loader, the usage count, the crash reports and the
 * feedback SDK.
 */
public class LockerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppInitializer.init(this);
        BatSDK.init(this);
        new UfoConfigurator(this).initUfoSdk();
    }
}
