package com.baidu.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.unlock.UnlockTypeActivity;
import com.baidu.locker.util.LockerPreferences;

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
        findViewById(R.id.unlocker_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockerSettingActivity.this, UnlockTypeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the unlock circle names the current lock type
        ((TextView) findViewById(R.id.unlocker_style_tv)).setText(getResources()
                .getStringArray(R.array.lock_type_names)[new LockerPreferences(this).getLockType()]);
    }
}
