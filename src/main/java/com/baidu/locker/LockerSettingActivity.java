package com.baidu.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
        findViewById(R.id.wallpaper_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockerSettingActivity.this, WallpaperActivity.class));
            }
        });
    }
}
