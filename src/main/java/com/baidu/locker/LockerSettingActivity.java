package com.baidu.locker;

import android.os.Bundle;

/**
 * The home screen: the five setting circles of LockerSettingView under a title bar with a close
 * icon and a "more" menu.
 */
public class LockerSettingActivity extends SplashBlurActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_setting);
        initTitleView();
        titleView.setTitleRes(R.string.app_name);
        titleView.setCloseIcon();
        titleView.addMenuItem(0, 0, null);
    }
}
