/*
 * Robolectric tests of the voice pad inside the real lock window that LockScreenManager shows,
 * with a loopback SpeechServer for recognition. setUp resets shared lock state and clears
 * UnlockPanel's static instance, so each test gets a new panel. showPanel shows the lock view and
 * slides it right to reach the unlock panel; speak sets the microphone to a voice of a given
 * pitch, holds the record button and waits for the expected tip. One test enrols a 180 Hz voice,
 * unlocks with it, then fails five times until the frozen frame shows; the other checks the
 * microphone permission tip.
 */
package com.baidu.locker.unlock;

import android.app.Application;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.locker.LockScreenManager;
import com.baidu.locker.LockTestSupport;
import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.speech.speakerrecognition.server.SpeechServer;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The lock window's voice pad (lock type 3), against the loopback speech server. */
@RunWith(RobolectricTestRunner.class)
public class VoicePadTest {
    Application app;
    LockerPreferences prefs;
    LockScreenManager manager;
    SpeechServer server;
    View root;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.reset();
        // Same effect as resetSingleton in UnlockPanelTest: the next getInstance builds a new
        // panel.
        ReflectionHelpers.setStaticField(UnlockPanel.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        prefs = new LockerPreferences(app);
        manager = LockScreenManager.getInstance(app);
        server = new SpeechServer();
        // Every test uses the url of its own new server.
        ServerConfig.SERVER_URL = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the lock window and slides it open to the unlock panel. */
    void showPanel() {
        manager.showLockView();
        LockTestSupport.idle(100);
        root = LockTestSupport.lockWindow();
        // The 1200 ms of looper time lets the slide finish before views are looked up.
        LockTestSupport.slideRight(root);
        LockTestSupport.idle(1200);
    }

    /** Speaks with a voice of pitch f0 into the record button and waits until the tip shows. */
    void speak(double f0, final String tip) throws Exception {
        ShadowAudioRecord.setSource(Voices.voice(f0));
        Voices.hold(root.findViewById(R.id.record), 800);
        final TextView tips = (TextView) root.findViewById(R.id.unlock_tips);
        // The assertion message carries the tip actually shown, so a failure reports it.
        assertTrue(tips.getText().toString(), Voices.idleUntil(() -> tip.equals(tips.getText().toString())));
    }

    @Test
    public void enrolledVoiceUnlocksOthersFailAndFiveFailuresFreeze() throws Exception {
        // Enrolment on the setting screen sets lock type 3, so the panel opens on the voice pad.
        Voices.enrol(180);
        showPanel();
        assertEquals(View.VISIBLE, root.findViewById(R.id.voice_pad).getVisibility());
        assertEquals(8, ((TextView) root.findViewById(R.id.record_text)).getText().length());
        final TextView tips = (TextView) root.findViewById(R.id.unlock_tips);
        Voices.hold(root.findViewById(R.id.record), 300);
        assertTrue(Voices.idleUntil(() -> app.getString(R.string.voice_too_short).equals(tips.getText().toString())));
        ShadowAudioRecord.setSource(Voices.voice(180));
        Voices.hold(root.findViewById(R.id.record), 800);
        // The enrolled 180 Hz voice unlocks, and the lock window is then gone.
        assertTrue(Voices.idleUntil(() -> manager.isUnlocked()));
        assertEquals(null, LockTestSupport.lockWindow());

        // On the new showing: silence, then 260 Hz, 120 Hz and 260 Hz each fail with their own
        // tip, and the lock holds after these four failures.
        showPanel();
        // silence: the server's quality error keeps its own message
        speak(0, app.getString(R.string.vocie_error_msg1));
        speak(260, app.getString(R.string.vocie_error_msg2));
        speak(120, app.getString(R.string.unlock_failed_advice));
        speak(260, app.getString(R.string.vocie_error_msg2));
        assertFalse(manager.isUnlocked());
        ShadowAudioRecord.setSource(Voices.voice(260));
        // The fifth failed try shows the frozen frame and leaves the voice failure count at 5.
        Voices.hold(root.findViewById(R.id.record), 800);
        assertTrue(Voices.idleUntil(() -> root.findViewById(R.id.frozen_frame).getVisibility() == View.VISIBLE));
        assertEquals(5, prefs.getVoiceFailedTime());
    }

    @Test
    public void microphoneFailureShowsThePermissionTip() throws Exception {
        // Lock type 3 is set without any enrolment; the pad still shows and records.
        prefs.setLockType(3);
        showPanel();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        Voices.hold(root.findViewById(R.id.record), 800);
        final String tip = app.getString(R.string.voice_need_record);
        // Every window's views are searched, not only the lock window's, because the test does not
        // assume which window shows the tip.
        assertTrue(Voices.idleUntil(() -> {
            ArrayList<View> found = new ArrayList<View>();
            for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
                w.findViewsWithText(found, tip, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        }));
    }
}
