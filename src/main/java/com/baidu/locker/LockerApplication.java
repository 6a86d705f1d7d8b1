package com.baidu.locker;

import android.app.Application;
import android.util.DisplayMetrics;

import com.baidu.locker.util.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Process start: the display size and the image loader.
 */
public class LockerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
