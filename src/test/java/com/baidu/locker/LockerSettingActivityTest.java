/*
 * Robolectric tests of the settings home screen and of the event bus. One sets up
 * LockerSettingActivity and checks that the five entry titles and the title bar show their string
 * resources. The other registers a subscriber on the default EventBus and checks that setting the
 * lock-screen bitmap delivers exactly one SwitchEvent, with code 3.
 */
package com.baidu.locker;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.baidu.locker.event.SwitchEvent;
import com.baidu.locker.view.LockWallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockerSettingActivityTest {

    @Test
    public void homeScreenShowsTheFiveEntries() {
        LockerSettingActivity activity = Robolectric.setupActivity(LockerSettingActivity.class);
        int[] titles = { R.id.wallpaper_title, R.id.locker_title, R.id.notification_title,
                R.id.unlocker_title, R.id.faster_title };
        int[] texts = { R.string.home_wallpaper, R.string.home_locker, R.string.home_notification,
                R.string.home_unlocker, R.string.home_faster };
        // titles and texts are parallel arrays, so index i pairs a view id with the string it must
        // show. Both arrays must keep the same order and length.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(texts[i]), ((TextView) activity.findViewById(titles[i])).getText().toString());
        }
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
    }

    /**
     * Collects the code of each SwitchEvent the bus delivers, in delivery order. EventBus finds
     * onEventMainThread by its name and its parameter type.
     */
    public static class Subscriber {
        final List<Integer> codes = new ArrayList<Integer>();

        public void onEventMainThread(SwitchEvent event) {
            codes.add(event.code);
        }
    }

    @Test
    public void anEventPostedByOneFileReachesASubscriberOfAnother() {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            LockWallpaperManager.setScreenBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            // The assertions run right after the call, so the event must be delivered before
            // setScreenBitmap returns. Either no post or a second post fails the size check.
            assertEquals(1, subscriber.codes.size());
            assertEquals(3, (int) subscriber.codes.get(0));
        } finally {
            // Unregistering in finally keeps the subscriber off the process-wide default bus even
            // when an assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
