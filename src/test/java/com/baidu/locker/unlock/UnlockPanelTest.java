/*
 * Robolectric tests that drive the unlock panel as the lock window does, and watch the
 * AnimationEvent codes it posts on the default EventBus; the nested Bus subscriber copies them
 * into the static events list. setUp seeds the preferences with the PIN 1234 (as an MD5 hash) and
 * lock type 1, and tests override these before showing the panel. showPanel clears the panel
 * singleton by reflection, binds a freshly inflated unlock_main view, resumes the panel and lays
 * the view out at 1080x1920. Input comes from digit clicks, touch drags on the pattern pad and
 * NV21 preview frames pushed through the shadow camera; face tests also run a loopback HTTP face
 * server. tearDown pauses the panel, lets its animations end, unregisters the subscriber and
 * clears the singleton, so no panel state carries into the next test.
 */
package com.baidu.locker.unlock;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.facesdk.FaceServer;
import com.baidu.idl.facesdk.FaceClient;
import com.baidu.locker.R;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.unlock.face.camera.CameraManager;
import com.baidu.locker.unlock.gesture.component.LocusPassWordView;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.view.NumberLockLed;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unlock panel as the lock window drives it: getInstance + bindView(unlock_main) + onResume,
 * then key presses / drawings / camera frames; the lock window reacts to AnimationEvent 1 (unlock)
 * and 4 (freeze).
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockPanelTest {
    /**
     * Codes of every AnimationEvent received since setUp cleared the list. It is static so the
     * static nested Bus class can reach it without an outer instance.
     */
    static final List<Integer> events = new ArrayList<Integer>();
    final Bus bus = new Bus();

    /**
     * The de.greenrobot EventBus finds handler methods by the onEvent name and the event's
     * parameter type. While registered, this receives every AnimationEvent posted to the default
     * bus.
     */
    public static class Bus {
        public void onEvent(AnimationEvent e) {
            events.add(e.code);
        }
    }

    Application app;
    LockerPreferences prefs;
    UnlockPanel panel;
    View root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new LockerPreferences(app);
        // The list is cleared before registering, so codes left from an earlier test cannot
        // satisfy this test's assertions.
        events.clear();
        EventBus.getDefault().register(bus);
        prefs.setNumberPsw(Md5Util.md5String("1234"));
        prefs.setLockType(1);
    }

    @After
    public void tearDown() throws Exception {
        // panel stays null when a test never shows it, as in the camera preview test.
        if (panel != null) {
            panel.onPause();
        }
        // the panel's exit animations (static animation handler) end before the next test
        idle(2000);
        EventBus.getDefault().unregister(bus);
        // The next test's getInstance then builds a new panel instead of reusing one bound to this
        // test's views.
        resetSingleton();
    }

    /**
     * Writes null into UnlockPanel's private static field "instance" by reflection. This throws
     * NoSuchFieldException if that field is not there.
     */
    static void resetSingleton() throws Exception {
        Field instance = UnlockPanel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** What the lock window does when it shows the panel. */
    void showPanel() throws Exception {
        // Because the singleton is reset first, getInstance creates a new panel. That is the
        // difference between a first showing and showAgain.
        resetSingleton();
        showAgain();
    }

    /** The lock window shown again: a new view for the same panel. */
    void showAgain() throws Exception {
        // A new view tree is inflated each time, while getInstance may hand back the same panel.
        // The panel is therefore rebound to fresh views.
        root = LayoutInflater.from(app).inflate(R.layout.unlock_main, null);
        panel = UnlockPanel.getInstance(app);
        panel.bindView(root.findViewById(R.id.unlock_main));
        // onResume follows bindView. The measure and layout after it give the views real sizes,
        // which draw needs to place its touches on the pattern pad.
        panel.onResume();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle(100);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * All digits are clicked without idling between them. The panel then gets one second of looper
     * time to check the PIN and post any event.
     */
    void enter(String pin) {
        for (char c : pin.toCharArray()) {
            root.findViewById(app.getResources().getIdentifier("num" + c, "id", app.getPackageName())).performClick();
        }
        idle(1000);
    }

    String tip() {
        TextView tips = (TextView) root.findViewById(R.id.unlock_tips);
        // A hidden tips view reads as "", so assertions compare only what the user can see, even
        // if old text is still set on the view.
        return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
    }

    @Test
    public void rightPinUnlocksAndWrongPinDoesNot() throws Exception {
        showPanel();
        assertEquals(View.VISIBLE, root.findViewById(R.id.number_pad).getVisibility());
        root.findViewById(R.id.num1).performClick();
        root.findViewById(R.id.num2).performClick();
        // After two digits the second LED is lit and the third is not, so the LEDs follow the
        // number of digits entered.
        assertTrue(((NumberLockLed) root.findViewById(R.id.psw2)).isSelected());
        assertFalse(((NumberLockLed) root.findViewById(R.id.psw3)).isSelected());
        root.findViewById(R.id.num3).performClick();
        root.findViewById(R.id.num5).performClick();
        // The fourth digit completes the wrong PIN 1235. The check gives psw_wrong, clears the
        // LEDs and sends no unlock event.
        idle(1000);
        assertFalse(events.contains(1));
        assertEquals(app.getString(R.string.psw_wrong), tip());
        assertFalse(((NumberLockLed) root.findViewById(R.id.psw1)).isSelected());

        enter("1234");
        assertTrue(events.contains(1));
        // A correct PIN empties the stored record of wrong PINs.
        assertEquals("", prefs.getContinueWrongPsw());
    }

    @Test
    public void fiveDistinctWrongPinsFreezeAndEachMoreAddsThirtySeconds() throws Exception {
        showPanel();
        // Four distinct wrong PINs plus a repeat of 0004, which counts only once.
        for (String pin : new String[] {"0001", "0002", "0003", "0004", "0004"}) {
            enter(pin);
        }
        // a repeated wrong PIN does not count
        assertFalse(events.contains(4));
        // 0005 is the fifth distinct wrong PIN. It sends freeze code 4 with 30 seconds; one more
        // wrong PIN raises the freeze to 60 and the after-freeze failure count to 2.
        enter("0005");
        assertTrue(events.contains(4));
        assertEquals(30, prefs.getScreenFrozenTime());
        enter("0006");
        assertEquals(60, prefs.getScreenFrozenTime());
        assertEquals(2, prefs.getFailedTimeAfterFrozen());
    }

    @Test
    public void freezeIsCappedAtFiveMinutes() throws Exception {
        // Setting today's date as the wrong-PIN day keeps the seeded after-freeze count of 10,
        // since the next test shows an earlier day's record being dropped. The counts above give
        // 30 seconds per failure (1 → 30, 2 → 60), so 11 failures would give 330, which is held at
        // 300.
        prefs.setWrongPswDay(com.baidu.locker.util.NetworkUtils.getToday());
        prefs.setFailedTimeAfterFrozen(10);
        showPanel();
        enter("0001");
        assertEquals(300, prefs.getScreenFrozenTime());
    }

    @Test
    public void wrongPinsOfAnEarlierDayAreForgotten() throws Exception {
        // A long-past wrong-PIN day, with four hashes joined by '#' in the format the panel stores
        // its distinct wrong PINs.
        prefs.setWrongPswDay("20000101");
        prefs.setContinueWrongPsw(Md5Util.md5String("0001") + "#" + Md5Util.md5String("0002") + "#"
                + Md5Util.md5String("0003") + "#" + Md5Util.md5String("0004"));
        showPanel();
        enter("0005");
        assertFalse(events.contains(4));
        // On a new day the old list is dropped, so the fifth distinct wrong PIN does not freeze
        // and only its own hash remains.
        assertEquals(1, prefs.getContinueWrongPsw().split("#").length);
    }

    @Test
    public void pinShortenedBeforeTheCheckIsNotChecked() throws Exception {
        showPanel();
        // No idle runs between these clicks, so the back key lands before the queued check of 1234
        // can run. The check must then skip, leaving no tip and no recorded wrong PIN.
        for (int id : new int[] {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num_back}) {
            root.findViewById(id).performClick();
        }
        idle(1000);
        assertEquals("", tip());
        assertEquals("", prefs.getContinueWrongPsw());
        // A single 4 completes 1234 from the kept 123, which shows that back removed exactly one
        // digit.
        enter("4");
        assertTrue(events.contains(1));
    }

    @Test
    public void gestureSetThenRedrawnUnlocks() throws Exception {
        // The same five-cell drag entered twice on the setting screen stores the pattern, sets
        // lock type 2 and finishes the activity.
        org.robolectric.android.controller.ActivityController<GestureLockSetting> setting =
                org.robolectric.Robolectric.buildActivity(GestureLockSetting.class).setup().visible();
        idle(100);
        LocusPassWordView pad = (LocusPassWordView) setting.get().findViewById(R.id.gesture_pad);
        draw(pad, 1, 2, 3, 6, 9);
        idle(500);
        draw(pad, 1, 2, 3, 6, 9);
        assertEquals(2, prefs.getLockType());
        assertTrue(setting.get().isFinishing());

        showPanel();
        LocusPassWordView gesturePad = (LocusPassWordView) root.findViewById(R.id.gesture_pad);
        assertEquals(View.VISIBLE, gesturePad.getVisibility());
        draw(gesturePad, 1, 2, 3);
        idle(10);
        // Three cells are too short; gesture_psw_short appears after only 10 ms of looper time.
        assertEquals(app.getString(R.string.gesture_psw_short), tip());
        // A four-cell wrong pattern shows gestrue_lock_wrong and does not unlock.
        draw(gesturePad, 7, 8, 9, 6);
        idle(1000);
        assertEquals(app.getString(R.string.gestrue_lock_wrong), tip());
        assertFalse(events.contains(1));
        draw(gesturePad, 1, 2, 3, 6, 9);
        idle(1000);
        assertTrue(events.contains(1));
        // The right pattern unlocks and resets the gesture failure count to 0.
        assertEquals(0, prefs.getGestureFailedTime());
    }

    @Test
    public void useThePinKeepsThePinPadUntilAnUnlock() throws Exception {
        // The pattern is seeded as the MD5 of the cell digits 12369, the same cells the setting
        // test draws.
        prefs.setGesturePsw(Md5Util.md5String("12369"));
        prefs.setLockType(2);
        showPanel();
        // goto_number swaps the pattern pad for the PIN pad. After a pause and showAgain with the
        // same panel the PIN pad stays, and a successful unlock clears the manual PIN flag.
        root.findViewById(R.id.goto_number).performClick();
        idle(100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.number_pad).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.gesture_pad).getVisibility());
        panel.onPause();
        showAgain();
        assertEquals(View.VISIBLE, root.findViewById(R.id.number_pad).getVisibility());
        enter("1234");
        assertTrue(events.contains(1));
        assertFalse(prefs.isManualNumberLock());
    }

    @Test
    public void fifthWrongPatternFreezes() throws Exception {
        prefs.setGesturePsw(Md5Util.md5String("12369"));
        prefs.setLockType(2);
        showPanel();
        LocusPassWordView gesturePad = (LocusPassWordView) root.findViewById(R.id.gesture_pad);
        // Four wrong drawings do not freeze; the fifth sends code 4 with 30 seconds, the same
        // threshold and length as for wrong PINs.
        for (int i = 0; i < 4; i++) {
            draw(gesturePad, 7, 8, 9, 6);
            idle(100);
        }
        assertFalse(events.contains(4));
        draw(gesturePad, 7, 8, 9, 6);
        idle(100);
        assertTrue(events.contains(4));
        assertEquals(30, prefs.getScreenFrozenTime());
    }

    /** Drags a finger through the 1-based cells of a 3x3 pattern pad. */
    static void draw(LocusPassWordView pad, int... cells) {
        // The grid is a square of side min(width, height), centred in the pad. For a 1080 by 900
        // pad: step 300, left 90, top 0. Cell 6 is column 5 % 3 = 2 and row 5 / 3 = 1, so the
        // touch lands at x = 90 + 300 * 2.5 = 840 and y = 300 * 1.5 = 450.
        float step = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - 3 * step) / 2, top = (pad.getHeight() - 3 * step) / 2;
        for (int i = 0; i < cells.length; i++) {
            float x = left + step * ((cells[i] - 1) % 3 + 0.5f), y = top + step * ((cells[i] - 1) / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events go straight to the pad's onTouchEvent with zero times, bypassing dispatch. A
            // one-cell drawing sends DOWN followed by UP.
            pad.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == cells.length - 1) {
                pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    static Camera camera() throws Exception {
        // Reads the CameraManager singleton's private camera field by reflection. Callers rely on
        // a screen having opened the camera first.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(CameraManager.getInstance());
    }

    /** An NV21 frame of the camera's preview size: a bright oval on a dark ground at (cx, cy). */
    static byte[] frame(Camera camera, float cx, float cy) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds the full-size Y plane followed by interleaved chroma at a quarter of
        // that size each, so 640x480 gives 307200 + 153600 = 460800 bytes. The fill of 128 leaves
        // the chroma neutral, and only the Y plane is then drawn.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Coordinates are normalised to 0..1, and the oval's half-axes are 0.2 of the
                // width and 0.3 of the height. The (byte) cast stores 220 as -36, which reads back
                // as 220 when treated as unsigned.
                float dx = x / (float) size.width - cx, dy = y / (float) size.height - cy;
                nv21[y * size.width + x] = (byte) (dx * dx / 0.04 + dy * dy / 0.09 < 1 ? 220 : 40);
            }
        }
        return nv21;
    }

    /** Pushes one preview frame and waits for its background check to come back. */
    static void push(byte[] nv21, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The check runs off the main thread and reports through the main looper. The loop
        // therefore sleeps real time and advances looper time, 50 ms each, up to 100 times (about
        // 5 s). It returns quietly on timeout, so callers assert afterwards.
        shadowOf(camera()).invokePreviewCallback(nv21);
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    @Test
    public void enrolledFaceUnlocksAndAnotherFaceDoesNot() throws Exception {
        // The face server runs through the whole enrol and unlock flow and is stopped in finally,
        // even when an assertion fails.
        FaceServer server = new FaceServer();
        server.start();
        try {
            enrolThenUnlock();
        } finally {
            server.stop();
        }
    }

    void enrolThenUnlock() throws Exception {
        final org.robolectric.android.controller.ActivityController<FaceLockSetting> setting = org.robolectric.Robolectric.buildActivity(FaceLockSetting.class).setup();
        final byte[] face = frame(camera(), 0.5f, 0.5f);
        // Enrolment counts as done once the lock type becomes 4.
        push(face, () -> prefs.getLockType() == 4);
        assertTrue(prefs.isFaceLockInited());
        assertEquals(View.VISIBLE, setting.get().findViewById(R.id.psw_done).getVisibility());
        setting.pause().stop().destroy();

        showPanel();
        assertEquals(View.VISIBLE, root.findViewById(R.id.face_pad).getVisibility());
        // A frame of zeros gives face_error_msg2. The oval off centre at (0.2, 0.3) then gives
        // face_error_msg1 and no unlock.
        push(new byte[face.length], () -> !tip().isEmpty());
        assertEquals(app.getString(R.string.face_error_msg2), tip());
        // Each frame is rebuilt from the camera's current parameters, so its size always matches
        // the preview now running.
        push(frame(camera(), 0.2f, 0.3f), () -> tip().equals(app.getString(R.string.face_error_msg1)));
        assertEquals(app.getString(R.string.face_error_msg1), tip());
        idle(1000);
        assertFalse(events.contains(1));
        // the enrolment screen set the camera's aspect ratio: the lock screen's preview size differs
        push(frame(camera(), 0.5f, 0.5f), () -> events.contains(1));
        assertTrue(events.contains(1));

        // the next lock starts face checking afresh: the earlier match unlocks no one
        panel.onPause();
        idle(1000);
        // Events are cleared, so only what the new showing posts is checked. A non-matching face
        // must produce a tip but no unlock.
        events.clear();
        showAgain();
        push(frame(camera(), 0.2f, 0.3f), () -> !tip().isEmpty());
        idle(1000);
        assertFalse(events.contains(1));
    }

    /** A face server that notes each request's method, on FaceClient's address. */
    static HttpServer faceServer(final List<String> methods) throws IOException {
        // Port 0 lets the system pick a free loopback port, which getAddress reads back for the
        // client URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The filter reads the whole request body to record its "method" value, then puts the same
        // bytes back with setStreams, so the FaceServer handler can still read the body. A body
        // without that field is recorded whole.
        server.createContext("/", new FaceServer()).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                methods.add(new String(body, "UTF-8").replaceAll(".*\"method\":\"(\\w+)\".*", "$1"));
                exchange.setStreams(new ByteArrayInputStream(body), null);
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "methods";
            }
        });
        server.start();
        // Points FaceClient at this server through its static serverUrl; each test sets it back to
        // null in finally.
        FaceClient.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/face";
        return server;
    }

    @Test
    public void aFaceFrameIsTakenOnlyOnceTheOneBeforeIsChecked() throws Exception {
        List<String> methods = java.util.Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = faceServer(methods);
        try {
            prefs.setLockType(4);
            showPanel();
            byte[] face = frame(camera(), 0.5f, 0.5f);
            // The first callback starts a check, and the frame pushed right after must be dropped
            // while that check runs. The list should therefore hold a single Verify, and a later
            // frame should add exactly one more request.
            shadowOf(camera()).invokePreviewCallback(face);
            push(face, () -> !tip().isEmpty());
            // The half-second real wait gives any extra request time to reach the server before
            // the list is compared.
            Thread.sleep(500);
            idle(100);
            assertEquals(java.util.Arrays.asList("Verify"), methods);
            push(face, () -> methods.size() > 1);
            assertEquals(2, methods.size());
        } finally {
            server.stop(0);
            FaceClient.serverUrl = null;
        }
    }

    /** Enrolment, a frame without a face first; then the share buttons. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void enrolmentDeletesTheOldFaceOnceAndSharesTheFacePicture() throws Exception {
        List<String> methods = java.util.Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = faceServer(methods);
        // a red face share picture, cached as the config refresh caches it
        prefs.saveShareConfig(new JSONObject("{top_word:'Face',top_img:'http://share/face.png',popus:'0'}"), "face");
        Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(app.getFileStreamPath(Md5Util.md5String("http://share/face.png")))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing this package lets the share step find an app to target.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        org.robolectric.android.controller.ActivityController<FaceLockSetting> controller =
                org.robolectric.Robolectric.buildActivity(FaceLockSetting.class).setup();
        try {
            FaceLockSetting setting = controller.get();
            final byte[] face = frame(camera(), 0.5f, 0.5f);
            final TextView info = (TextView) setting.findViewById(R.id.regist_info_show);
            // A frame of zeros comes first. The server must still see exactly one Delete and then
            // one Regist, even though two frames reached the enrolment screen.
            push(new byte[face.length], () -> app.getString(R.string.face_error_msg2).equals(info.getText().toString()));
            push(face, () -> prefs.getLockType() == 4);
            assertEquals(java.util.Arrays.asList("Delete", "Regist"), methods);

            // The share intent carries the picture file as EXTRA_STREAM. Its centre pixel must be
            // red (red above 200, green below 50), which shows the cached face picture was used;
            // NATIVE graphics mode makes the bitmaps hold real pixels.
            setting.shareWxF();
            Intent sent = shadowOf(setting).getNextStartedActivity();
            Bitmap shared = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            int middle = shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2);
            assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);
        } finally {
            controller.pause().stop().destroy();
            server.stop(0);
            FaceClient.serverUrl = null;
        }
    }

    @Test
    public void previewStartsOnASurfaceNarrowerThanEveryPreviewSize() throws Exception {
        // Opens the camera with no view and starts a preview on a 240x320 surface; the preview
        // must still run.
        CameraManager.getInstance().openCamera(null, 1);
        try {
            CameraManager.getInstance().startPreview(new SurfaceView(app).getHolder(), 240, 320);
            assertTrue(shadowOf(camera()).isPreviewing());
        } finally {
            CameraManager.getInstance().stopPreview();
        }
    }
}
