/*
 * Tests ScreenLockService: a start intent with action "action_show_lock_view_by_special" shows the
 * lock window at once, and a SCREEN_OFF broadcast shows it only while the locker is enabled. While
 * the window is up, a receiver for ACTION_CLOSE_SYSTEM_DIALOGS (sent when the home key is pressed)
 * is registered, and an AnimationEvent(1) on EventBus unlocks and unregisters it. The native
 * graphics mode makes bitmaps hold real pixels, so the blur check compares actual colours.
 */
package com.baidu.locker.service;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.LockTestSupport;
import com.baidu.locker.R;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLockServiceTest {

    private Application app;

    @Before
    public void setUp() {
        LockTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * True if any registered receiver's filter lists the close-system-dialogs action.
     */
    private boolean watchingHomeKey() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showActionShowsTheLockWindowAndWatchesTheHomeKeyUntilUnlocked() {
        Robolectric.buildService(ScreenLockService.class, new Intent("action_show_lock_view_by_special"))
                .create().startCommand(0, 1);

        assertTrue(LockScreenManager.getInstance(app).isLockViewShown());
        assertNotNull(LockTestSupport.lockWindow());
        assertTrue(watchingHomeKey());

        // Unlocks through the event bus rather than a touch; the idle lets the window removal run.
        EventBus.getDefault().post(new AnimationEvent(1));
        LockTestSupport.idle(100);
        assertNull(LockTestSupport.lockWindow());
        assertFalse(watchingHomeKey());
    }

    @Test
    public void screenOffLocksOnlyWhileTheLockerIsEnabled() {
        // Only create is run, which is enough for the screen-off broadcasts below to reach the
        // service.
        Robolectric.buildService(ScreenLockService.class).create();
        new LockerPreferences(app).setLockerEnable(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        LockTestSupport.idle(100);
        assertNull(LockTestSupport.lockWindow());

        new LockerPreferences(app).setLockerEnable(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        LockTestSupport.idle(100);
        assertNotNull(LockTestSupport.lockWindow());
    }

    @Test
    public void selectedWallpaperAndItsBlurShowOnTheLockView() throws Exception {
        // 40x40 bitmap, starts fully transparent; rows 0 to 19 are painted opaque white, rows 20
        // to 39 stay transparent.
        Bitmap stripes = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        new Canvas(stripes).drawRect(0, 0, 40, 20, paint);
        File file = new File(app.getFilesDir(), "w.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WallpaperInfo info = new WallpaperInfo();
        info.imagePath = file.getPath();
        // Marked selected so the lock view loads this file as its wallpaper.
        info.isSelected = true;
        WallpaperDatabase.getInstance(app).saveWallpaper(info);

        Robolectric.buildService(ScreenLockService.class, new Intent("action_show_lock_view_by_special"))
                .create().startCommand(0, 1);

        ImageView wallpaper = (ImageView) LockTestSupport.lockWindow().findViewById(R.id.wallpaper);
        ImageView blur = (ImageView) LockTestSupport.lockWindow().findViewById(R.id.blur_mask);
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        Bitmap blurred = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        // sharp at the stripe edge on the wallpaper, mixed on its blurred copy
        assertEquals(0xFFFFFFFF, shown.getPixel(20, 19));
        assertNotEquals(shown.getPixel(20, 19), blurred.getPixel(20, 19));
        assertNotEquals(shown.getPixel(20, 20), blurred.getPixel(20, 20));
        assertFalse(blurred.sameAs(shown));
    }
}
