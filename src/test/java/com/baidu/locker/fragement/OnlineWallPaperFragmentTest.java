/*
 * Robolectric tests of the online wallpaper grid. The grid is opened the way the home screen opens
 * it, and fed by the local WallpaperServer that WallpaperTestEnv starts before each test. The
 * tests check paging: 18 items on page 0, 2 more on page 1, and only page 0 kept in
 * WallpaperDatabase. They also check that a view rebuilt after detach and attach keeps all 20
 * items, and what the screen shows when the server or the network is down. Private fields are
 * reached by reflection to stop the server and to read the fragment's loading flag.
 */
package com.baidu.locker.fragement;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;

import com.baidu.locker.LockerSettingActivity;
import com.baidu.locker.R;
import com.baidu.locker.WallpaperActivity;
import com.baidu.locker.WallpaperTestEnv;
import com.baidu.locker.remote.WallpaperServer;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineWallPaperFragmentTest {

    @Before
    public void setUp() throws Exception {
        WallpaperTestEnv.start();
    }

    /** The home screen's wallpaper circle opens the wallpaper screen, as the launcher starts it. */
    private WallpaperActivity openWallpaperScreen() {
        LockerSettingActivity home = Robolectric.setupActivity(LockerSettingActivity.class);
        // Clicks the wallpaper circle and checks the intent's target. The same intent then builds
        // WallpaperActivity, so the screen gets the real extras.
        home.findViewById(R.id.wallpaper_rl).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    @Test
    public void gridPagesThroughTheServerAndCachesTheFirstPage() throws Exception {
        WallpaperTestEnv.network(true, false);
        WallpaperActivity activity = openWallpaperScreen();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        WallpaperTestEnv.await("page 0", () -> grid.getCount() == 18);
        assertTrue(((WallpaperInfo) grid.getItemAtPosition(0)).miniUrl.endsWith("/img/w01.png?mini=1"));
        // Page 0 is expected in the cache as 18 rows.
        assertEquals(18, WallpaperDatabase.getInstance(activity).getOnlineWallpapers().size());

        // the last cell in view asks for the next page: 2 more
        grid.setSelection(17);
        // Item 19, the 20th, must be w20.
        WallpaperTestEnv.await("page 1", () -> grid.getCount() == 20);
        assertTrue(((WallpaperInfo) grid.getItemAtPosition(19)).imagePath.endsWith("/img/w20.png"));
        // only page 0 is cached
        assertEquals(18, WallpaperDatabase.getInstance(activity).getOnlineWallpapers().size());
    }

    @Test
    public void aViewMadeAgainAfterTheShortLastPageKeepsTheListAsItWas() throws Exception {
        WallpaperTestEnv.network(true, false);
        WallpaperActivity activity = openWallpaperScreen();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        WallpaperTestEnv.await("page 0", () -> grid.getCount() == 18);
        grid.setSelection(17);
        WallpaperTestEnv.await("page 1", () -> grid.getCount() == 20);
        // The latest dialog is taken as the loading dialog. Waiting until it is no longer showing
        // means any reload after the rebuild has finished.
        final Dialog loading = ShadowDialog.getLatestDialog();

        // the pager takes the view down and makes it again for the same fragment
        FragmentManager fm = activity.getSupportFragmentManager();
        // The pager's fragments are found by the tag "android:switcher:<pager id>:<position>";
        // position 0 is the online grid.
        Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        fm.beginTransaction().detach(fragment).commit();
        // Running the detach now makes the following attach rebuild the fragment's view.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
        WallpaperTestEnv.await("any load", () -> !loading.isShowing());
        // 20, not the cached 18: the rebuilt view keeps both pages.
        assertEquals(20, ((GridView) fragment.getView().findViewById(R.id.gridView)).getCount());
    }

    @Test
    public void offlineTheGridShowsTheCachedPageElseTheNoNetworkView() throws Exception {
        WallpaperTestEnv.network(true, false);
        GridView online = (GridView) openWallpaperScreen().findViewById(R.id.gridView);
        WallpaperTestEnv.await("page 0", () -> online.getCount() == 18);

        // the server down while the network is up: the failed fetch keeps the cached page
        Field server = WallpaperServer.class.getDeclaredField("server");
        // The static "server" field is stopped and nulled so that WallpaperServer.start below
        // creates a fresh server.
        server.setAccessible(true);
        ((HttpServer) server.get(null)).stop(0);
        server.set(null, null);
        // With the server down but the network up, the fetch fails and the cached page must stay.
        WallpaperActivity failed = openWallpaperScreen();
        Fragment fragment = failed.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        Field loading = OnlineWallPaperFragment.class.getDeclaredField("loading");
        loading.setAccessible(true);
        // The fragment's private loading flag turning false marks the end of the failed fetch.
        WallpaperTestEnv.await("the failed fetch", () -> !loading.getBoolean(fragment));
        // Restarts the server for the rest of the test.
        WallpaperServer.start();

        WallpaperTestEnv.network(false, false);
        WallpaperActivity offline = openWallpaperScreen();
        GridView grid = (GridView) offline.findViewById(R.id.gridView);
        // Offline, the 18 cached items show and the no-network view stays hidden.
        assertEquals(18, grid.getCount());
        assertEquals(View.GONE, offline.findViewById(R.id.no_network_layout).getVisibility());

        // With the local wallpapers deleted there is nothing cached, so the no-network view shows
        // and the grid is hidden.
        WallpaperDatabase.getInstance(RuntimeEnvironment.getApplication()).deleteLocalWallpapers();
        WallpaperActivity empty = openWallpaperScreen();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_network_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.gridView).getVisibility());
    }
}
