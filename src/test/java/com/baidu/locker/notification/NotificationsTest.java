/*
 * Robolectric tests that feed notification accessibility events into
 * NotificationAccessibilityService and check what NotificationStore keeps and what the lock-screen
 * list shows. Each test first picks a widget style through LockerPreferences, because the style
 * decides what the store keeps: in these tests 0 keeps nothing, 1 keeps one row per notification,
 * and 2 groups rows per app with a count. Tests that use the lock window show it and idle the
 * looper before posting, then idle again before reading rows. Swipe and tap tests send real
 * MotionEvents through the ListView and then check the adapter contents or the next started
 * activity.
 */
package com.baidu.locker.notification;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.LockTestSupport;
import com.baidu.locker.LockerSettingActivity;
import com.baidu.locker.R;
import com.baidu.locker.WallpaperActivity;
import com.baidu.locker.service.NotificationAccessibilityService;
import com.baidu.locker.util.LockerPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Shared application; LockerPreferences and the singletons below are all built from it.
     */
    private Application app;
    /**
     * Created per test; each post helper call goes straight into its onAccessibilityEvent.
     */
    private NotificationAccessibilityService service;

    @Before
    public void setUp() {
        // Clears shared test state first so the getInstance singletons used below don't carry rows
        // or a lock window over from an earlier test.
        LockTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its lifecycle, so events can be handed to it
        // directly without an accessibility connection.
        service = Robolectric.setupService(NotificationAccessibilityService.class);
    }

    /**
     * Posts a notification that has no content intent, for tests that never tap a row.
     */
    private void post(String text, long when) {
        post(text, when, null);
    }

    private void post(String text, long when, PendingIntent open) {
        // Builds the same event type the system sends when a notification appears, with the
        // Notification carried as parcelable data.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        // Uses the app's own package so the sender resolves to an installed app, which the style 2
        // tests depend on.
        event.setPackageName(app.getPackageName());
        event.getText().add(text);
        Notification n = new Notification();
        // The when field drives ordering: the store test posts 1000, 3000 and 2000 and expects
        // 3000 first.
        n.when = when;
        n.contentIntent = open;
        event.setParcelableData(n);
        // Delivery is synchronous; the store test reads getInfos right after posting without
        // idling.
        service.onAccessibilityEvent(event);
    }

    @Test
    public void notificationShowsOnTheLockScreenAndSwipeRemovesIt() {
        // Style 1 is needed, otherwise nothing would be stored or shown.
        new LockerPreferences(app).setNotifyWidgetType(1);
        LockScreenManager.getInstance(app).showLockView();
        // Lets the lock window inflate so list_del exists before anything is posted.
        LockTestSupport.idle(100);
        ListView list = (ListView) LockTestSupport.lockWindow().findViewById(R.id.list_del);

        post("hello", System.currentTimeMillis());
        LockTestSupport.idle(100);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello", ((NotificationInfo) list.getAdapter().getItem(0)).text);

        // Dismissing the only row (position 0) empties the panel, and the list hides itself
        // instead of staying visible with no rows.
        NotificationPanel.getInstance(app).onDismiss(0, false);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void tapWithoutLockOpensTheNotificationAndUnlocks() {
        new LockerPreferences(app).setNotifyWidgetType(1);
        // Lock type 0 means no PIN or pattern, so a tap opens the notification and removes the
        // lock window at once.
        new LockerPreferences(app).setLockType(0);
        LockScreenManager.getInstance(app).showLockView();
        LockTestSupport.idle(100);
        ListView list = (ListView) LockTestSupport.lockWindow().findViewById(R.id.list_del);
        Intent target = new Intent(app, LockerSettingActivity.class);
        post("open me", System.currentTimeMillis(), PendingIntent.getActivity(app, 0, target, PendingIntent.FLAG_IMMUTABLE));
        LockTestSupport.idle(100);

        // A null view is enough here; only the position selects the row whose content intent is
        // sent.
        list.performItemClick(null, 0, 0);
        LockTestSupport.idle(100);

        assertNull(LockTestSupport.lockWindow());
        assertEquals(LockerSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsShowUnderTheClockAndATapThroughTheWindowOpensThatRowsApp() {
        new LockerPreferences(app).setNotifyWidgetType(1);
        new LockerPreferences(app).setLockType(0);
        LockScreenManager.getInstance(app).showLockView();
        LockTestSupport.idle(100);
        // Times 1000 and 2000 make "wallpapers" the newer row, so it sits at index 0 and
        // "settings" at index 1.
        post("settings", 1000, PendingIntent.getActivity(app, 1,
                new Intent(app, LockerSettingActivity.class), PendingIntent.FLAG_IMMUTABLE));
        post("wallpapers", 2000, PendingIntent.getActivity(app, 2,
                new Intent(app, WallpaperActivity.class), PendingIntent.FLAG_IMMUTABLE));
        LockTestSupport.idle(100);
        View root = LockTestSupport.lockWindow();
        ListView list = (ListView) root.findViewById(R.id.list_del);
        // Counts laid-out children rather than adapter items, which proves both rows are actually
        // on screen.
        assertEquals(2, list.getChildCount());
        int[] at = new int[2];
        // Each row must lie fully inside the window vertically, from its top at 0 or below to its
        // bottom at the root's height or above.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).getLocationInWindow(at);
            assertTrue(at[1] >= 0 && at[1] + list.getChildAt(i).getHeight() <= root.getHeight());
        }

        // The tap goes through the window root at row 1's centre, so it has to reach the list; it
        // should send the "settings" row's intent.
        LockTestSupport.tapCentre(root, list.getChildAt(1));
        LockTestSupport.idle(300);

        assertEquals(LockerSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeDropsRepeatsAndOrdersNewestFirst() {
        new LockerPreferences(app).setNotifyWidgetType(1);
        // The same text and time posted twice count once, so four posts leave three entries.
        post("a", 1000);
        post("a", 1000);
        post("b", 3000);
        post("c", 2000);
        List<NotificationInfo> infos = NotificationStore.getInstance(app).getInfos(1);
        assertEquals(3, infos.size());
        // Newest first: b (3000), then c (2000), then a (1000).
        assertEquals("b", infos.get(0).text);
        assertEquals("c", infos.get(1).text);

        NotificationInfo x = new NotificationInfo();
        NotificationInfo y = new NotificationInfo();
        x.postTime = y.postTime = 5;
        x.title = y.title = "t";
        NotificationInfo.NotificationComparator order = new NotificationInfo.NotificationComparator();
        // Equal postTime and title compare as 0 in both directions, and two nulls compare as 0
        // too.
        assertEquals(0, order.compare(x, y));
        assertEquals(0, order.compare(y, x));
        assertEquals(0, order.compare(null, null));
    }

    @Test
    public void aRecycledRowShowsItsOwnEmptyTitleAndText() {
        new LockerPreferences(app).setNotifyWidgetType(1);
        NotificationInfo full = new NotificationInfo();
        full.title = "Mail";
        full.text = "hello";
        NotificationInfo empty = new NotificationInfo();
        empty.title = "";
        empty.text = "";
        NotificationAdapter adapter = new NotificationAdapter(app, Arrays.asList(full, empty));
        FrameLayout parent = new FrameLayout(app);
        // Row 0 ("Mail"/"hello") is handed back as convertView for position 1, so the recycled
        // view must overwrite both fields with empty strings instead of keeping the old text.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.app_content)).getText().toString());
    }

    @Test
    public void anUnresolvableAppDoesNotHideTheOthersInStyleTwo() {
        new LockerPreferences(app).setNotifyWidgetType(2);
        post("a", 1000);
        // "com.example.gone" is not installed; in style 2 the store leaves it out but still
        // returns the app's own entry.
        NotificationStore.getInstance(app).addNotification("com.example.gone", new Notification());
        List<NotificationInfo> infos = NotificationStore.getInstance(app).getInfos(2);
        assertEquals(1, infos.size());
        assertEquals(app.getPackageName(), infos.get(0).packageName);
    }

    /**
     * Both downTime and eventTime are set to the given time, with metaState 0.
     */
    private static void touch(View list, int action, float x, float y, long time) {
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Two rows on the lock screen: "b" (newer) above "a". */
    private ListView twoRows() {
        new LockerPreferences(app).setNotifyWidgetType(1);
        LockScreenManager.getInstance(app).showLockView();
        LockTestSupport.idle(100);
        // "a" is posted before "b" but with an older time, so "b" ends up on top.
        post("a", 1000);
        post("b", 2000);
        LockTestSupport.idle(100);
        return (ListView) LockTestSupport.lockWindow().findViewById(R.id.list_del);
    }

    @Test
    public void aShortFlingRemovesTheRow() {
        ListView list = twoRows();
        // Starts at 60% of the width, halfway down the top row ("b").
        float x = list.getWidth() * 0.6f;
        float y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, t);
        // Three moves of 20 px each, 10 ms apart, then the up 10 px further: 70 px in 40 ms, short
        // but fast enough to count as a fling.
        for (int i = 1; i <= 3; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x - i * 20, y, t + i * 10);
        }
        touch(list, MotionEvent.ACTION_UP, x - 70, y, t + 40);
        // Leaves time for the slide-out animation before the adapter is checked.
        LockTestSupport.idle(600);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a", ((NotificationInfo) list.getAdapter().getItem(0)).text);
    }

    @Test
    public void aTouchDuringTheSlideOutRemovesTheSwipedRow() {
        ListView list = twoRows();
        float w = list.getWidth();
        float y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, w * 0.9f, y, t);
        // A slow drag: eight steps of 10% of the width, 100 ms apart, from 90% to 10%, with no
        // fling speed.
        for (int i = 1; i <= 8; i++) {
            touch(list, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, t + i * 100);
        }
        touch(list, MotionEvent.ACTION_UP, w * 0.1f, y, t + 900);
        // the second row is touched while the first one slides out
        touch(list, MotionEvent.ACTION_DOWN, w / 2, y + list.getChildAt(0).getHeight(), t + 950);
        // The new touch ends in a cancel; the row already sliding out must still be removed, and
        // the touched row "a" must remain.
        touch(list, MotionEvent.ACTION_CANCEL, w / 2, y + list.getChildAt(0).getHeight(), t + 960);
        LockTestSupport.idle(600);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a", ((NotificationInfo) list.getAdapter().getItem(0)).text);
    }

    @Test
    public void styleTwoCountsPerAppAndStyleZeroKeepsNothing() {
        new LockerPreferences(app).setNotifyWidgetType(2);
        post("a", 1000);
        post("b", 2000);
        List<NotificationInfo> infos = NotificationStore.getInstance(app).getInfos(2);
        // Both posts come from the same package, so style 2 folds them into one entry with count
        // 2.
        assertEquals(1, infos.size());
        assertEquals(2, infos.get(0).count);

        NotificationStore.getInstance(app).clear();
        new LockerPreferences(app).setNotifyWidgetType(0);
        post("c", 3000);
        // After clear and with style 0, a new post is dropped: style 2 returns null and style 1
        // returns an empty list.
        assertEquals(null, NotificationStore.getInstance(app).getInfos(2));
        assertEquals(Collections.emptyList(), new ArrayList<>(NotificationStore.getInstance(app).getInfos(1)));
    }
}
