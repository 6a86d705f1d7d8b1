package com.baidu.locker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.locker.remote.WallpaperServer;
import com.baidu.locker.view.LockWallpaperManager;
import com.baidu.locker.wallpaper.WallpaperDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wallpaper tests share: a fresh app start (the process-wide singletons hold the
 * previous test's files), the stand-in server, the network state, and waiting for background work.
 */
public final class WallpaperTestEnv {

    /** Drops the singletons of earlier tests, starts the server, runs the app start again. */
    public static LockerApplication start() throws Exception {
        clear(WallpaperDatabase.class);
        clear(LockWallpaperManager.class);
        WallpaperServer.start();
        LockerApplication app = (LockerApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    private static void clear(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Mobile data and Wi-Fi, each connected or not. */
    public static void network(boolean mobile, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main thread (and its frames) until the condition holds; fails after 20 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }
}
