package com.baidu.locker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.InstalledAppLoader;
import com.baidu.locker.faster.SwitchItem;
import com.baidu.locker.notification.SmartNotificationSelectActivity;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.LockerThreadPool;
import com.baidu.locker.util.NamedRunnable;
import com.baidu.locker.unlock.UnlockTypeActivity;
import com.baidu.locker.util.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the five setting circles of LockerSettingView under a title bar with a close
 * icon and a "more" menu.
 */
public class LockerSettingActivity extends SplashBlurActivity {

    private LockerPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_setting);
        initTitleView();
        titleView.setTitleRes(R.string.app_name);
        titleView.setCloseIcon();
        titleView.addMenuItem(0, 0, opener(AppSettingActivity.class));
        findViewById(R.id.wallpaper_rl).setOnClickListener(opener(WallpaperActivity.class));
        findViewById(R.id.faster_rl).setOnClickListener(opener(FasterOperationActivity.class));
        findViewById(R.id.notification_rl).setOnClickListener(opener(SmartNotificationSelectActivity.class));
        findViewById(R.id.locker_rl).setOnClickListener(opener(TimeWidgetSlideActivity.class));
        findViewById(R.id.unlocker_rl).setOnClickListener(opener(UnlockTypeActivity.class));

        settings = new LockerPreferences(this);
        // The flag is cleared before the defaults are written, so this block runs at most once
        // even if a step below fails.
        if (settings.isFirstEnterApp()) {
            settings.setFirstEnterApp(false);
            // First run: the quick switches (the five defaults in the drawer, the others in the
            // switch editor's "more" grid), the quick apps and the camera entry that the drawer
            // and the editors show, then the share words (and the remote config) off the main thread.
            FasterDatabase.getInstance(this).initDefaultSwitches();
            FasterDatabase.getInstance(this).saveSwitches(moreSwitches());
            // A failure here is only logged; the switches written above stay saved and the screen
            // still opens.
            try {
                InstalledAppLoader.saveDefaultApps(this);
                InstalledAppLoader.saveCameraApps(this);
            } catch (Exception e) {
                LockerLog.error("first run: " + e);
            }
            // The application context, so the queued task holds no reference to this activity.
            final Context appContext = getApplicationContext();
            LockerThreadPool.getInstance().addTask(new NamedRunnable("first_run") {
                @Override
                public void run() {
                    ShareManager.initDefaults(appContext);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styles 0 to 2 have labels. Any other stored value leaves the text as the layout set it.
        int[] styles = {R.string.notify_style_0, R.string.notify_style_1, R.string.notify_style_2};
        int style = settings.getNotifyWidgetType();
        if (style >= 0 && style < styles.length) {
            ((TextView) findViewById(R.id.notification_style_tv)).setText(styles[style]);
        }
        // the unlock circle names the current lock type
        ((TextView) findViewById(R.id.unlocker_style_tv)).setText(getResources()
                .getStringArray(R.array.lock_type_names)[settings.getLockType()]);
    }

    /** The switches the drawer can show besides the defaults (mobile data 1, airplane 5, location 9), status 1. */
    private List<SwitchItem> moreSwitches() {
        // ids and names pair up by index. postion 0, 1, 2 gives their order in the editor's "more"
        // grid.
        int[] ids = {1, 5, 9};
        int[] names = {R.string.faster_switch_mobile_data, R.string.faster_switch_airplane,
                R.string.faster_switch_location};
        List<SwitchItem> switches = new ArrayList<SwitchItem>();
        for (int i = 0; i < ids.length; i++) {
            SwitchItem item = new SwitchItem();
            item.id = ids[i];
            item.name = getString(names[i]);
            item.status = 1;
            item.postion = i;
            switches.add(item);
        }
        return switches;
    }

    /**
     * Each tap starts the given screen from this activity.
     */
    private View.OnClickListener opener(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockerSettingActivity.this, screen));
            }
        };
    }
}
