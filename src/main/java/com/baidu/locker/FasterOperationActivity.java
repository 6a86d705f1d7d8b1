/*
 * Shows a settings-style menu of three quick-operation rows and opens a screen for the one
 * selected. onCreate builds one SettingGroup per row, each with an index, a titled SettingItem and
 * a new SettingItemView. It passes the list to mSettingView and installs a listener that maps the
 * selected position to an activity.
 */
package com.baidu.locker;

import android.content.Intent;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.locker.view.SettingGroup;
import com.baidu.locker.view.SettingItem;
import com.baidu.locker.view.SettingItemView;
import com.baidu.locker.view.SettingView;

import java.util.ArrayList;
import java.util.List;

public class FasterOperationActivity extends SplashBlurActivity {
    @Bind(R.id.setting_view)
    SettingView mSettingView;

    private List<SettingGroup> settingItems = new ArrayList<SettingGroup>();
    private SettingItem lockerItem = null;
    private SettingGroup currentItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faster_operation);
        // Binding follows setContentView so the setting_view lookup finds the inflated view.
        // titleView is used only after initTitleView has run.
        ButterKnife.bind(this);
        initTitleView();
        titleView.setTitleRes(R.string.quick_operation_text);

        // Reports the screen's title string once for each onCreate.
        Reporter.report(getString(R.string.quick_operation_text));

        // Cleared before adding so the three groups are not appended twice if this runs again on the
        // same list.
        settingItems.clear();

        // The group and item fields are reused: each block overwrites them with a new object
        // before adding it. Row 0: the quick switches, the case 0 of the listener below.
        currentItem = new SettingGroup();
        currentItem.setIndex(0);
        lockerItem = new SettingItem();
        lockerItem.setTitle(getString(R.string.quick_switch_text));
        currentItem.setInfo(lockerItem);
        currentItem.setContainer(new SettingItemView(this));
        settingItems.add(currentItem);

        // Row 1, the locker apps entry, is handled by case 1 below.
        currentItem = new SettingGroup();
        currentItem.setIndex(1);
        lockerItem = new SettingItem();
        lockerItem.setTitle(getString(R.string.locker_app_text));
        currentItem.setInfo(lockerItem);
        currentItem.setContainer(new SettingItemView(this));
        settingItems.add(currentItem);

        // Row 2, the quick apps entry, is handled by case 2 below.
        currentItem = new SettingGroup();
        currentItem.setIndex(2);
        lockerItem = new SettingItem();
        lockerItem.setTitle(getString(R.string.quick_app_text));
        currentItem.setInfo(lockerItem);

        currentItem.setContainer(new SettingItemView(this));
        settingItems.add(currentItem);

        mSettingView.setGroups(settingItems);
        mSettingView.setOnItemSelectListener(new SettingView.ItemSelectListener() {

            @Override
            public void onItemSelected(int position) {

                // Positions 0 to 2 match the indexes set above; any other position opens nothing.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(FasterOperationActivity.this, FasterSwtichActivity.class);
                    startActivity(intent);
                    break;
                    case 1:
                        openLockerApps();
                        break;
                    case 2:
                        openFasterApps();
                        break;
                }

            }
        });
    }

    /**
     * Protected and final: subclasses may call it but cannot change which screen it opens. The
     * listener's case 2 calls it.
     */
    protected final void openFasterApps() {
        Intent intent = new Intent(FasterOperationActivity.this, FasterAppActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the locker app screen for case 1; like openFasterApps, it cannot be overridden.
     */
    protected final void openLockerApps() {
        Intent intent = new Intent(FasterOperationActivity.this, LockerAppActivity.class);
        startActivity(intent);
    }

}
