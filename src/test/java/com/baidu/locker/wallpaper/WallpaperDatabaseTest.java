/*
 * Checks that deleting a wallpaper by its image path, after a reader has fetched the list, marks
 * the data as changed and shrinks the list from three entries to two. WallpaperTestEnv.start
 * provides an app started with the default wallpapers.
 */
package com.baidu.locker.wallpaper;

import com.baidu.locker.LockerApplication;
import com.baidu.locker.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDatabaseTest {

    @Test
    public void deletingAWallpaperByItsPathTellsTheReadersToReload() throws Exception {
        LockerApplication app = WallpaperTestEnv.start();
        WallpaperDatabase database = WallpaperDatabase.getInstance(app);
        // The second default's path is taken, so the deletion leaves the first and third.
        String path = database.getDefaultWallpapers().get(1).imagePath;
        // a reader has taken the list
        assertEquals(3, database.getAllWallpapers().size());

        database.deleteByPath(path);
        assertTrue(database.isDataChanged());
        assertEquals(2, database.getAllWallpapers().size());
    }
}
