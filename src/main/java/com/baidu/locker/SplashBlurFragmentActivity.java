/*
 * Fragment-host counterpart of SplashBlurActivity, delegating to a SplashBlurHelper.
 */
package com.baidu.locker;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * SplashBlurActivity for fragment hosts: the blurred splash wallpaper behind the screen.
 */
public class SplashBlurFragmentActivity extends BaseFragementActivity {

    private final SplashBlurHelper splash = new SplashBlurHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splash.showSplash();
        // Registered after the first paint, so each later SignalEvent repaints the window.
        EventBus.getDefault().register(splash);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from holding the helper, and with it
        // this activity, after it is gone.
        EventBus.getDefault().unregister(splash);
        super.onDestroy();
    }
}
