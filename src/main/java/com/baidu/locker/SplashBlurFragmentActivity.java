package com.baidu.locker;

import android.os.Bundle;

import com.baidu.locker.event.SignalEvent;

import de.greenrobot.event.EventBus;

/**
 * SplashBlurActivity for fragment hosts: the blurred splash wallpaper behind the screen.
 */
public class SplashBlurFragmentActivity extends BaseFragementActivity {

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
            SplashBlurHelper.showSplash(SplashBlurFragmentActivity.this);
        }
    }
}
