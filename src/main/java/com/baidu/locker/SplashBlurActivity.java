package com.baidu.locker;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Base of the settings screens: the day's blurred splash wallpaper from LockWallpaperManager stands
 * behind the screen and is repainted when a new one is ready (SignalEvent).
 */
public class SplashBlurActivity extends BaseActivity {

    private final SplashBlurHelper splash = new SplashBlurHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background is painted before registering; later SignalEvents only repaint it.
        splash.showSplash();
        EventBus.getDefault().register(splash);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, because the bus holds the helper, and through it
        // this activity, until it is unregistered.
        EventBus.getDefault().unregister(splash);
        super.onDestroy();
    }
}
