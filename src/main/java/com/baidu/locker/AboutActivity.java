package com.baidu.locker;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.locker.util.ChannelUtils;

/**
 * The "about" page of the more-settings screen: app name, version and a short description.
 */
public class AboutActivity extends SplashBlurActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the title bar and the version view exist when they are looked
        // up below.
        setContentView(R.layout.activity_about);
        initTitleView();
        titleView.setTitleRes(R.string.app_setting_about_us);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.app_version_label, ChannelUtils.getVersionName(this)));
    }
}
