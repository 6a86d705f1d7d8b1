/*
 * Robolectric tests of the full-size wallpaper screen, run against the local wallpaper server and
 * the network state that WallpaperTestEnv sets up. The first test goes from the wallpaper grid to
 * the detail screen, toggles its controls by tapping, then uses the third image. It checks the
 * saved file, the recorded selection, the repainted lock-screen bitmap, the share page and the
 * selection marks. The other tests open the screen with an extra missing, and run a 180 ms fade-in
 * at 16 ms frames to see where the confirm text ends. Waits on background work go through
 * WallpaperTestEnv.await with a named condition.
 */
package com.baidu.locker.fragement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.locker.R;
import com.baidu.locker.WallpaperActivity;
import com.baidu.locker.WallpaperTestEnv;
import com.baidu.locker.remote.WallpaperServer;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperDirs;
import com.baidu.locker.wallpaper.WallpaperInfo;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    @Test
    public void usingAWallpaperSavesAndRecordsItAndRepaintsTheLockScreen() throws Exception {
        WallpaperTestEnv.start();
        WallpaperTestEnv.network(true, false);
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        final GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // Waits for the full first page of 18 wallpapers.
        WallpaperTestEnv.await("page 0", () -> grid.getCount() == 18);
        // Position 2 is the third wallpaper, which is later saved as w03.png.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The detail screen is built from the intent the grid actually started, so it gets the
        // same extras.
        Intent intent = shadowOf(screen).getNextStartedActivity();

        final ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        final ViewGroup pager = (ViewGroup) detail.findViewById(R.id.pager);
        // the full images go in as the pages' backgrounds once loaded
        WallpaperTestEnv.await("the images", () -> {
            // The wait is over only when every page's image view has a background.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getBackground() == null) {
                    return false;
                }
            }
            // An empty pager does not count as loaded.
            return pager.getChildCount() > 0;
        });
        // a tap on the image hides the controls, the next shows them again
        View image = pager.getChildAt(0).findViewById(R.id.imageView);
        // The first tap hides the bar and the confirm button; the second shows them again.
        tap(image);
        assertTrue(detail.barHidden);
        assertEquals(View.GONE, detail.findViewById(R.id.confirm_wallpaper).getVisibility());
        tap(image);
        assertFalse(detail.barHidden);

        // A 2×2 bitmap is set and read back as a marker, so the wait below can detect a
        // replacement by reference.
        Bitmap before = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        LockWallpaperManager.setScreenBitmap(before);
        final Bitmap marker = LockWallpaperManager.getScreenBitmap();

        detail.findViewById(R.id.confirm_wallpaper).performClick();

        // The third image is expected as w03.png in the wallpaper directory, and its absolute path
        // as the recorded selection.
        File saved = new File(WallpaperDirs.getDir(detail), "w03.png");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), WallpaperDatabase.getInstance(detail).getSelectedPath());
        // Waits until the lock-screen bitmap is a different object from the marker.
        WallpaperTestEnv.await("the lock screen bitmap", () -> LockWallpaperManager.getScreenBitmap() != marker);
        assertEquals(90, LockWallpaperManager.getScreenBitmap().getWidth());
        // then the share page is offered
        WallpaperTestEnv.await("the share page", () -> detail.findViewById(R.id.share_page).getVisibility() == View.VISIBLE);
        // and the list marks it as the selected one
        assertTrue(detail.getImageItem(2).isSelected);
        // Only the used image is marked selected; position 0 was never chosen.
        assertFalse(detail.getImageItem(0).isSelected);
    }

    @Test
    public void theScreenOpensWithoutThePositionOrTheList() throws Exception {
        WallpaperTestEnv.start();
        WallpaperTestEnv.network(true, false);
        // without the position the first page shows, here with the mark of the selected wallpaper
        ImageDetailActivity first = Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent().putExtra("extra_image_list", wallpapers())).setup().get();
        // With no position, the first page shows. It is the selected wallpaper, so the checkbox
        // shows and the confirm button is hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.widget_checkbox).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.confirm_wallpaper).getVisibility());

        // without the list there is nothing to show, and "use as wallpaper" saves nothing
        String selected = WallpaperDatabase.getInstance(first).getSelectedPath();
        // The intent carries only the position. setWallPaper is called directly and must leave the
        // recorded selection unchanged.
        ImageDetailActivity empty = Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent().putExtra("extra_image", 0)).setup().get();
        empty.setWallPaper();
        assertEquals(selected, WallpaperDatabase.getInstance(empty).getSelectedPath());
    }

    @Test
    public void theConfirmTextFadeInEndsHiddenWhenNoFrameLandsOn180Ms() throws Exception {
        WallpaperTestEnv.start();
        WallpaperTestEnv.network(true, false);
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent().putExtra("extra_image", 1).putExtra("extra_image_list", wallpapers())).setup().get();
        // A 0-to-1 animator of 180 ms drives the listener under test.
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(180);
        fadeIn.addUpdateListener(new ShowConfirmUpdateListener(detail));
        // frames 16 ms apart: the last one comes at 192 ms
        ValueAnimator.setFrameDelay(16);
        // The frame delay is static, so finally puts the 10 ms value back for later tests.
        try {
            fadeIn.start();
            // 400 ms of looper time covers the last frame at 192 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        } finally {
            ValueAnimator.setFrameDelay(10);
        }
        assertFalse(fadeIn.isRunning());
        // The confirm text is expected to end hidden.
        assertEquals(View.GONE, detail.mConfirmTextView.getVisibility());
    }

    /** Two of the stand-in server's wallpapers, the first one selected. */
    private static ArrayList<WallpaperInfo> wallpapers() {
        // Builds w01 and w02 entries on the server base URL, each with a "?mini=1" thumbnail URL.
        // Only the first is selected.
        ArrayList<WallpaperInfo> list = new ArrayList<WallpaperInfo>();
        for (int i = 1; i <= 2; i++) {
            WallpaperInfo info = new WallpaperInfo();
            info.imagePath = WallpaperServer.base() + "img/w0" + i + ".png";
            info.miniUrl = info.imagePath + "?mini=1";
            info.isOnline = true;
            info.isSelected = i == 1;
            list.add(info);
        }
        return list;
    }

    private static void tap(View view) {
        // Sends a down and an up 20 ms apart at (10, 10), then runs 500 ms of looper time so
        // delayed handling finishes before the caller asserts.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
