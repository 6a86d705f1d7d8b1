/*
 * Robolectric tests of the drawer inside the lock window. setUp fills the switch and quick-app
 * tables, shows the lock view and keeps the window's root view. Each test taps a grid cell or
 * moves a control, then checks the resulting system setting, started activity or camera state. Two
 * actions finish off the main thread, so those tests poll with real sleeps plus looper idling: up
 * to 40 rounds, about 2 s of sleep, stopping as soon as a result appears. LockTestSupport.reset
 * runs first so singletons and windows from earlier tests don't leak in.
 */
package com.baidu.locker.drawer;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.LockerSettingActivity;
import com.baidu.locker.LockTestSupport;
import com.baidu.locker.R;
import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.SwitchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerDrawerTest {

    private Application app;
    private View root;

    @Before
    public void setUp() {
        LockTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The switch table must be filled before showLockView, because the switch grid is bound
        // when the window is built.
        FasterDatabase.getInstance(app).initDefaultSwitches();
        // The single quick app is this test's own package, so tapping the first app cell launches
        // this application.
        AppInfo quickApp = new AppInfo();
        quickApp.name = "Locker";
        quickApp.pkg = app.getPackageName();
        FasterDatabase.getInstance(app).saveFasterApps(Collections.singletonList(quickApp));
        LockScreenManager.getInstance(app).showLockView();
        // Lets the window attach before lockWindow looks it up.
        LockTestSupport.idle(100);
        root = LockTestSupport.lockWindow();
    }

    /**
     * Reads ACCELEROMETER_ROTATION with 0 as the default, so an unset value counts as off.
     */
    private int rotation() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * Finds cells by SwitchItem id rather than by position, since positions follow the saved
     * order. Every cell with a matching id is clicked, with a null view.
     */
    private void tapSwitch(int id) {
        GridView grid = (GridView) root.findViewById(R.id.usergridView_switch);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SwitchItem) grid.getAdapter().getItem(i)).id == id) {
                grid.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void rotationSwitchTapTogglesTheSetting() throws Exception {
        int before = rotation();

        tapSwitch(3);
        // Polls until the value differs from before, for at most 40 rounds.
        for (int i = 0; i < 40 && rotation() == before; i++) {
            Thread.sleep(50);
            LockTestSupport.idle(50);
        }

        // Expects a toggle: with before = 0 the setting must become 1, and with before = 1 it must
        // become 0.
        assertEquals(1 - before, rotation());
    }

    @Test
    public void torchSwitchLightsTheFlashAndHidingTheLockReleasesTheCamera() {
        tapSwitch(4);
        View torch = root.findViewById(R.id.surfaceview);
        // The torch view's private "camera" field is read by reflection to inspect the flash mode
        // directly.
        Camera camera = ReflectionHelpers.getField(torch, "camera");
        assertTrue(LockerDrawer.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // Hiding the lock view is expected to null that field, which shows the camera was
        // released.
        LockScreenManager.getInstance(app).disableLockView();
        assertNull(ReflectionHelpers.getField(torch, "camera"));
    }

    @Test
    public void quickAppTapWithoutLockUnlocksAndStartsTheApp() {
        GridView grid = (GridView) root.findViewById(R.id.usergridView_app);
        // Position 0 is the single quick app saved in setUp.
        grid.performItemClick(null, 0, 0);
        LockTestSupport.idle(100);

        // The lock window is expected to be gone, and the started activity to be
        // LockerSettingActivity, which this package resolves to here.
        assertNull(LockTestSupport.lockWindow());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void brightnessBarWritesTheScreenBrightness() {
        SeekBar bar = (SeekBar) root.findViewById(R.id.screen_light_progress);
        // Progress 40 maps to brightness 102, that is 40 × 255 / 100, on the 0 to 255 scale.
        bar.setProgress(40);

        assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void airplaneSwitchTapOpensTheAirplaneModeSettings() throws Exception {
        // Replaces the switch table with one airplane switch, id 5. The lock view is then hidden
        // and shown again so the grid is rebuilt from the new table.
        SwitchItem airplane = new SwitchItem();
        airplane.id = 5;
        airplane.name = "Airplane";
        airplane.postion = 5;
        FasterDatabase.getInstance(app).saveSwitches(Collections.singletonList(airplane));
        LockScreenManager.getInstance(app).disableLockView();
        LockScreenManager.getInstance(app).showLockView();
        LockTestSupport.idle(100);
        root = LockTestSupport.lockWindow();

        Intent started = null;
        tapSwitch(5);
        // The settings activity starts asynchronously, so this polls until a start is recorded or
        // 40 rounds pass.
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(50);
            LockTestSupport.idle(50);
            started = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started.getAction());
    }

    /** Binds position 1 (a column with a negative margin), then reuses that cell for position 0. */
    private static ViewGroup.MarginLayoutParams reusedCell(ListAdapter adapter, GridView grid, int part) {
        // Passing position 1's cell as convertView makes the adapter rebind that same view for
        // position 0, so any margin left over from column 1 would show in the returned params.
        View cell = adapter.getView(1, null, grid);
        cell = adapter.getView(0, cell, grid);
        return (ViewGroup.MarginLayoutParams) cell.findViewById(part).getLayoutParams();
    }

    @Test
    public void recycledGridCellsLoseTheMarginOfTheirFormerColumn() {
        GridView switches = (GridView) root.findViewById(R.id.usergridView_switch);
        // Column 0 must end with a left margin of 0 after reuse.
        assertEquals(0, reusedCell(switches.getAdapter(), switches, R.id.container).leftMargin);

        GridView apps = (GridView) root.findViewById(R.id.usergridView_app);
        AppInfo quickApp = (AppInfo) apps.getAdapter().getItem(0);
        // A separate AppGridAdapter over two copies of the quick app, because the live grid holds
        // only one app and position 1 would not exist.
        AppGridAdapter adapter = new AppGridAdapter(app, Arrays.asList(quickApp, quickApp));
        assertEquals(0, reusedCell(adapter, apps, R.id.icon_image).leftMargin);
    }
}
