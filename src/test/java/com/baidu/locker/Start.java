package com.baidu.locker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.speech.speakerrecognition.server.SpeechServer;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;
import com.baidu.locker.service.ScreenLockService;
import com.baidu.locker.wallpaper.WallpaperDatabase;
import com.baidu.locker.wallpaper.WallpaperInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.baidu.batsdk.ReportServer;
import com.baidu.idl.facesdk.FaceServer;
import com.baidu.locker.fragement.ImageDetailActivity;
import com.baidu.locker.remote.WallpaperFetcher;
import com.baidu.locker.remote.WallpaperServer;
import com.baidu.ufosdk.FeedbackServer;
import com.daldato.appupdate.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: `mvn -q test -Dtest=Start` starts the launcher activity as the
 * launcher would; -Dscreen=&lt;activity class&gt; starts another activity. Each window is saved as a PNG
 * under target/screens/ and the texts on screen are printed. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        if (screen.equals("lock")) {
            startLock();
            return;
        }
        Intent intent;
        if (screen.isEmpty()) {
            intent = launcherIntent();
        } else {
            // -Dstyle=N: the style page that SmartNotificationSlideActivity opens at (its callers pass it)
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("style", Integer.getInteger("style", 0));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (activityClass == ImageDetailActivity.class) {
            // as the wallpaper grid opens it: the first online wallpaper of page 0
            intent.putExtra("extra_image", 0).putExtra("extra_image_list",
                    new ArrayList<>(new WallpaperFetcher(RuntimeEnvironment.getApplication(), null).fetchWallpapers(0)));
        }
        Robolectric.buildActivity(activityClass, intent).setup();
        // background loads (pages, images) post their results to the main thread
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        saveWindows(activityClass.getSimpleName());
    }

    /** The launcher activity, as the launcher starts it. */
    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        return intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
    }

    /**
     * -Dscreen=lock: after the app's first run (the launcher activity once, as after an install) and
     * with a selected wallpaper on disk, starts ScreenLockService with its show action as the system
     * would, saves the lock window, then taps the drawer handle and saves it opened.
     */
    private void startLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LockerSettingActivity.class, launcherIntent()).setup().pause().stop().destroy();
        File wallpaper = new File(app.getFilesDir(), "start_wallpaper.png");
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 8; i++) {
            paint.setColor(i % 2 == 0 ? 0xFF3F51B5 : 0xFFFF9800);
            canvas.drawRect(0, i * 80, 360, i * 80 + 80, paint);
        }
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WallpaperInfo info = new WallpaperInfo();
        info.imagePath = wallpaper.getPath();
        info.isSelected = true;
        WallpaperDatabase.getInstance(app).saveWallpaper(info);

        Robolectric.buildService(ScreenLockService.class,
                new Intent("action_show_lock_view_by_special")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        saveWindows("lock");
        if (!System.getProperty("locktype", "").isEmpty()) {
            // -Dlocktype: slide right to the unlock pad of that lock type
            LockTestSupport.slideRight(WindowManagerGlobal.getInstance().getWindowViews().get(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            saveWindows("lock-pad");
            return;
        }

        View lockView = WindowManagerGlobal.getInstance().getWindowViews().get(0);
        LockTestSupport.tapCentre(lockView, lockView.findViewById(R.id.handleimage));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            lockView.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        saveWindows("lock-drawer");
    }

    /** Saves every window on screen as target/screens/&lt;name&gt;-&lt;n&gt;.png and prints its texts. */
    static void saveWindows(String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, name + "-" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getPath());
            printTexts(root);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Every stand-in server, on the app's own address settings (the face and speech servers set theirs,
     * system properties), and a phone's own apps, among which the first run finds its defaults.
     */
    @org.junit.Before
    public void startServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperServer.start();
        new UpdateServer(port(app, R.string.update_check_url)).serveNewest();
        new ReportServer(port(app, R.string.crash_upload_url));
        FeedbackServer.start(port(app, R.string.ufo_submit_url));
        new FaceServer().start();
        ServerConfig.SERVER_URL = new SpeechServer().url();
        String[][] apps = {{"com.android.dialer", "Phone"}, {"com.android.messaging", "Messages"},
                {"com.android.browser", "Browser"}, {"com.android.gallery3d", "Gallery"},
                {"com.android.calculator2", "Calculator"}, {"com.android.camera2", "Camera"}};
        for (String[] a : apps) {
            QuickOperationsTest.addSystemApp(a[0], a[1]);
        }
    }

    private static int port(Application app, int url) throws Exception {
        return new URL(app.getString(url)).getPort();
    }

    /**
     * -Dlocktype=1|2|3|4 picks the unlock pad the lock window shows (PIN 1234, pattern 1-2-3-6-9, voice, face).
     */
    @org.junit.Before
    public void seedLock() throws Exception {
        String type = System.getProperty("locktype", "");
        if (!type.isEmpty()) {
            com.baidu.locker.util.LockerPreferences prefs =
                    new com.baidu.locker.util.LockerPreferences(RuntimeEnvironment.getApplication());
            prefs.setNumberPsw(com.baidu.locker.util.Md5Util.md5String("1234"));
            prefs.setGesturePsw(com.baidu.locker.util.Md5Util.md5String("12369"));
            prefs.setLockType(Integer.parseInt(type));
            // voice (3): the text a sign-up would have stored for the device's speaker
            prefs.setVoiceLockInited(true);
            com.baidu.speech.speakerrecognition.utility.SpeakerStore.save(RuntimeEnvironment.getApplication(),
                    com.baidu.speech.speakerrecognition.utility.UserIdProvider.getInstance()
                            .getUserId(RuntimeEnvironment.getApplication()), "20501234");
        }
    }
}
