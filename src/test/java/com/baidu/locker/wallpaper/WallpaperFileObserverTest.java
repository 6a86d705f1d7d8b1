/*
 * Checks that deleting the file of the selected user wallpaper from disk makes the selection fall
 * back to the first default and replaces the lock screen bitmap. The test writes a JPEG into the
 * wallpaper folder, saves it as selected, and installs a 2 x 2 marker bitmap. It then deletes the
 * file and waits, because the reaction comes later from the folder watcher, not from the delete
 * call.
 */
package com.baidu.locker.wallpaper;

import android.graphics.Bitmap;

import com.baidu.locker.LockerApplication;
import com.baidu.locker.WallpaperTestEnv;
import com.baidu.locker.view.LockWallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFileObserverTest {

    @Test
    public void deletingTheSelectedWallpaperFallsBackToTheFirstDefault() throws Exception {
        LockerApplication app = WallpaperTestEnv.start();
        final WallpaperDatabase database = WallpaperDatabase.getInstance(app);
        // the app start shipped the defaults and selected the first
        final List<WallpaperInfo> defaults = database.getDefaultWallpapers();
        assertEquals(3, defaults.size());
        assertTrue(new File(defaults.get(0).imagePath).isFile());
        assertEquals(defaults.get(0).imagePath, database.getSelectedPath());

        // a wallpaper the user set, saved where the detail screen saves it
        File mine = new File(WallpaperDirs.getDir(app), "mine.jpg");
        try (FileOutputStream out = new FileOutputStream(mine)) {
            // A real 9 x 16 JPEG is written so the file is a decodable image.
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WallpaperInfo info = new WallpaperInfo();
        info.imagePath = mine.getAbsolutePath();
        info.isSelected = true;
        database.saveWallpaper(info);
        assertEquals(mine.getAbsolutePath(), database.getSelectedPath());
        // The 2 x 2 marker lets the test spot a repaint: the identity check sees any new bitmap,
        // and the width check rules out another 2 x 2 one.
        LockWallpaperManager.setScreenBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        final Bitmap marker = LockWallpaperManager.getScreenBitmap();

        assertTrue(mine.delete());
        // Both waits poll until their condition holds; the fallback is awaited before the repaint.
        WallpaperTestEnv.await("the fallback", () -> defaults.get(0).imagePath.equals(database.getSelectedPath()));
        WallpaperTestEnv.await("the repaint", () -> LockWallpaperManager.getScreenBitmap() != marker);
        assertTrue(LockWallpaperManager.getScreenBitmap().getWidth() > 2);
    }
}
