package com.baidu.locker;

import android.os.Bundle;

import com.baidu.locker.event.SignalEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the settings screens: the day's blurred splash wallpaper from LockWallpaperManager stands
 * behind the screen and is repainted when a new one is ready (SignalEvent).
 */
public class SplashBlurActivity extends BaseActivity {

    private final SplashSubscriber splashSubscriber = new SplashSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashBlurHelper.showSplash(this);
        EventBus.getDefault().register(splashSubscriber);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(splashSubscriber);
        super.onDestroy();
    }

    /** A separate subscriber, so a screen may register itself on the bus as well. */
    public class SplashSubscriber {
        public void onEventMainThread(SignalEvent event) {
            SplashBlurHelper.showSplash(SplashBlurActivity.this);
        }
    }
}
