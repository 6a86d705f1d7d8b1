/*
 * Robolectric tests of the quick-operation editors: the drawer's quick apps, the two side-entry
 * app slots, the switch grids and the camera entry on the lock window. Helpers register launcher
 * or system apps with the shadow package manager and build AppInfo values. Item taps are faked by
 * calling an editor's onItemClick with a GridView whose id names the grid and a cell tagged with
 * the app. Each test saves through the editor and reads the result back from FasterDatabase. Its
 * cached instance is cleared before every test, so each test opens a new one.
 */
package com.baidu.locker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.faster.FasterDatabase;
import com.baidu.locker.faster.SwitchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickOperationsTest {

    /** FasterDatabase keeps one open database per process; each test has a fresh app. */
    @Before
    public void freshDatabase() throws Exception {
        // Setting the static field to null makes the next getInstance call build a new instance.
        // setAccessible lets the write pass the field's access check.
        Field instance = FasterDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Makes a launcher app visible to the package manager. */
    public static void addLauncherApp(String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // The activity name is the package plus .Main, matching the component that app() writes
        // into each AppInfo intent.
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // Registered against a MAIN intent with the LAUNCHER category, so a query for launcher
        // activities returns this entry.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    public static AppInfo app(String pkg, String name) {
        AppInfo info = new AppInfo();
        info.pkg = pkg;
        info.name = name;
        // Intent URI form: for com.example.mail it gives
        // #Intent;component=com.example.mail/.Main;end, where the relative class .Main resolves to
        // com.example.mail.Main.
        info.intent = "#Intent;component=" + pkg + "/.Main;end";
        return info;
    }

    /** A tap on an app cell of the letter list (a grid inside the list) or of the slot grid. */
    static void tap(AdapterTarget activity, int gridId, AppInfo app) {
        // The handler gets only the parent's id and the cell's tag_second tag; position and id are
        // both passed as 0. It has to tell the grid apart by the parent id and the app by that
        // tag.
        GridView parent = new GridView(RuntimeEnvironment.getApplication());
        parent.setId(gridId);
        View cell = new View(RuntimeEnvironment.getApplication());
        cell.setTag(R.id.tag_second, app);
        activity.onItemClick(parent, cell, 0, 0);
    }

    // The editors' save button is bound by ButterKnife with a click debouncer that a JVM shared by
    // several tests leaves off, so the tests call the bound save() itself.

    interface AdapterTarget {
        /**
         * A method reference such as activity::onItemClick fits this interface, so tap works with
         * FasterAppActivity and LockerAppActivity alike.
         */
        void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id);
    }

    static void waitForList(android.app.Activity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.more_app_listview);
        // Polls up to 250 times with 20 ms sleeps, about five seconds in all. Each round idles the
        // main looper so that work posted to it is applied. The assertion below fails if no
        // adapter was set by then.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("installed apps listed", list.getAdapter());
    }

    @Test
    public void operationRowsOpenTheirEditors() {
        FasterOperationActivity activity = Robolectric.setupActivity(FasterOperationActivity.class);
        android.view.ViewGroup rows = (android.view.ViewGroup) activity.findViewById(R.id.setting_view);
        Class<?>[] screens = {FasterSwtichActivity.class, LockerAppActivity.class, FasterAppActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Child i of setting_view must start screens[i], so the array encodes the rows' order
            // in the layout. Each click's intent is taken off the started-activity queue before
            // the next click.
            rows.getChildAt(i).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aQuickAppAddedAndSavedIsWhatTheDrawerReads() throws Exception {
        // Registered before the activity is set up, so the installed-app list the editor builds
        // while starting includes it.
        addLauncherApp("com.example.mail", "Mail");
        final FasterAppActivity activity = Robolectric.setupActivity(FasterAppActivity.class);
        waitForList(activity);
        tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.mail", "Mail"));
        // save() is called directly. Afterwards the database holds one row for the tapped app and
        // the activity is finishing.
        activity.save();

        List<AppInfo> saved = FasterDatabase.getInstance(activity).getFasterApps();
        assertEquals(1, saved.size());
        assertEquals("com.example.mail", saved.get(0).pkg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theQuickGridRefusesDuplicatesAndAnEleventhApp() throws Exception {
        // Eleven launcher apps: ten to fill the quick grid and com.example.b to be refused as the
        // eleventh.
        for (int i = 0; i < 10; i++) {
            addLauncherApp("com.example.a" + i, "A" + i);
        }
        addLauncherApp("com.example.b", "B");
        FasterAppActivity activity = Robolectric.setupActivity(FasterAppActivity.class);
        waitForList(activity);
        tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.a0", "A0"));
        // The second tap on the same package only shows the already-exists toast. It adds no row,
        // as the count of 10 after nine more taps shows.
        tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.a0", "A0"));
        assertEquals(activity.getString(R.string.faster_app_already_exists), ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < 10; i++) {
            tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.a" + i, "A" + i));
        }
        // The title formats the current count; after a0 and a1 to a9 it is formatted with 10.
        assertEquals(activity.getString(R.string.my_quick_app, 10),
                ((android.widget.TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.b", "B"));
        // With ten apps in the grid, the eleventh tap only shows the not-add toast, so the saved
        // count stays at 10.
        assertEquals(activity.getString(R.string.faster_app_not_add_text), ShadowToast.getTextOfLatestToast());
        activity.save();
        assertEquals(10, FasterDatabase.getInstance(activity).getFasterApps().size());
    }

    @Test
    public void aSideEntryAppSavedIsReadBackWithItsSlot() throws Exception {
        addLauncherApp("com.example.camera", "Camera");
        addLauncherApp("com.example.mail", "Mail");
        LockerAppActivity activity = Robolectric.setupActivity(LockerAppActivity.class);
        waitForList(activity);
        tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.camera", "Camera"));
        tap(activity::onItemClick, R.id.more_app_gridview, app("com.example.mail", "Mail"));
        // the left slot is emptied again; the camera keeps the right one
        GridView slots = (GridView) activity.findViewById(R.id.userGridView);
        // Tapping an item of the slot grid removes it, and item 0 is the left slot. The read-back
        // then expects one entry: com.example.mail with postion 1.
        tap(activity::onItemClick, R.id.userGridView, (AppInfo) slots.getAdapter().getItem(0));
        // This editor is saved through the click on save_text_view rather than a direct save()
        // call.
        activity.findViewById(R.id.save_text_view).performClick();

        List<AppInfo> entries = FasterDatabase.getInstance(activity).getLockerApps();
        assertEquals(1, entries.size());
        assertEquals("com.example.mail", entries.get(0).pkg);
        // postion is the slot index stored with each entry.
        assertEquals(1, entries.get(0).postion);
    }

    /** A system app with a launcher activity: the first run picks its defaults (the camera) among them. */
    static void addSystemApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent returns the ActivityInfo the shadow holds for main. The label
        // and FLAG_SYSTEM set on it are what later package queries report.
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The filter makes the activity match launcher queries in general, whereas addLauncherApp
        // registers a ResolveInfo for one intent only.
        pm.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void theCameraThatTheFirstRunSeedsShowsBesideTheDrawerAndAPullStartsIt() throws Exception {
        LockTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        addSystemApp("com.example.camera", "Camera");
        // Setting up the settings activity performs the first run, which seeds the camera as a
        // side-entry default. The lock view is shown only after that.
        Robolectric.setupActivity(LockerSettingActivity.class);
        LockScreenManager.getInstance(app).showLockView();
        LockTestSupport.idle(100);
        View root = LockTestSupport.lockWindow();
        View entry = root.findViewById(R.id.bottom_right_view);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertNotNull(((ImageView) root.findViewById(R.id.app_entery_right)).getDrawable());

        // a pull up from the entry over the whole window
        long t = SystemClock.uptimeMillis();
        // A down at the window's bottom edge, then a move and an up at y 0, 100 ms apart, make a
        // pull over the full window height. The events go straight to the entry view.
        entry.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, root.getHeight(), 0));
        entry.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 0, 0));
        entry.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 0, 0));
        // Idling 400 ms lets the work that follows the pull run before the started intent is read
        // from the application.
        LockTestSupport.idle(400);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.camera", started.getComponent().getPackageName());
    }

    /** The switch editor after the first run has seeded the switches. */
    private static FasterSwtichActivity switchEditor() {
        Robolectric.setupActivity(LockerSettingActivity.class);
        // visible() attaches the editor's window, so its grids can be measured and clicked. The
        // settings activity set up first is what seeds the switches.
        return Robolectric.buildActivity(FasterSwtichActivity.class).setup().visible().get();
    }

    private static void tapSwitch(FasterSwtichActivity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // Grid children exist only after measure and layout. A 720 px width and a height of at
        // most 1280 lay out the cells, so getChildAt(position) returns the cell to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        grid.performItemClick(grid.getChildAt(position), position, position);
        // idle(500) lets the click's follow-up, such as a toast or a moved item, take effect
        // before the next check.
        LockTestSupport.idle(500);
    }

    private static List<Integer> ids(List<SwitchItem> switches) {
        List<Integer> ids = new ArrayList<Integer>();
        for (SwitchItem item : switches) {
            ids.add(item.id);
        }
        // Sorting makes the comparison independent of the order in which items are held or read.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void theEditorMovesASwitchIntoTheDrawerAndAnotherOutAndSavesBoth() {
        FasterSwtichActivity activity = switchEditor();
        assertEquals(Arrays.asList(1, 5, 9), ids(activity.moreAdapter.items));
        tapSwitch(activity, R.id.otherGridView, 0);
        // The other-grid tap first brings the user grid to six, so this user-grid tap is allowed;
        // on its own, as in the next test, it is refused. Switch 1 leaves the more list and switch
        // 0 joins it, so {1, 5, 9} becomes {0, 5, 9}.
        tapSwitch(activity, R.id.userGridView, 0);
        assertEquals(Arrays.asList(0, 5, 9), ids(activity.moreAdapter.items));
        activity.save();

        FasterDatabase database = FasterDatabase.getInstance(activity);
        // Saving stores the user grid's five ids as inactive switches and the more list's ids as
        // active ones.
        assertEquals(Arrays.asList(1, 2, 3, 4, 6), ids(database.getInactiveSwitches()));
        assertEquals(Arrays.asList(0, 5, 9), ids(database.getActiveSwitches()));
    }

    @Test
    public void theUserGridKeepsFiveSwitches() {
        FasterSwtichActivity activity = switchEditor();
        tapSwitch(activity, R.id.userGridView, 0);
        // With only the five seeded switches, removing one from the user grid is refused with this
        // toast.
        assertEquals(activity.getString(R.string.faster_switch_not_delete_text), ShadowToast.getTextOfLatestToast());
        activity.save();
        // The refused tap leaves all five seeded switches saved as inactive.
        assertEquals(5, FasterDatabase.getInstance(activity).getInactiveSwitches().size());
    }
}
