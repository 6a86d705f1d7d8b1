/*
 * Robolectric tests of voice lock enrolment and of the lock chooser's voice row. Each test starts
 * a loopback SpeechServer, writes its url into ServerConfig.SERVER_URL and stops it afterwards.
 * Voices feeds synthetic audio into the shadow AudioRecord, held presses on the record button
 * drive each try, and the tests wait on the tips text for results. The cases cover three good
 * tries, a press too short, silence, a failing microphone, back-to-back tries on the recognizer's
 * worker thread, and the chooser's route through the PIN check.
 */
package com.baidu.locker.unlock;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.server.SpeechServer;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceLockSettingTest {
    private SpeechServer server;

    @Before
    public void startServer() throws Exception {
        server = new SpeechServer();
        // The field is static, so every speech request in the test goes to this test's own server.
        ServerConfig.SERVER_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void threeTriesOfOneVoiceSetTheVoiceLock() throws Exception {
        VoiceLockSetting activity = Voices.enrol(180);
        // After enrolment voice_text shows eight characters.
        assertEquals(8, ((TextView) activity.findViewById(R.id.voice_text)).getText().length());
        LockerPreferences prefs = new LockerPreferences(activity);
        assertTrue(prefs.isVoiceLockInited());
        assertEquals(3, prefs.getLockType());
    }

    @Test
    public void shortPressIsCancelledAndSilenceRefused() throws Exception {
        // With pitch 0 every sample is sin(0) = 0, so the microphone gives silence. A 300 ms press
        // shows voice_too_short; 800 ms of silence shows vocie_error_msg1 and does not enrol.
        ShadowAudioRecord.setSource(Voices.voice(0));
        VoiceLockSetting activity = Robolectric.buildActivity(VoiceLockSetting.class).setup().get();
        final TextView tips = (TextView) activity.findViewById(R.id.voice_tips);
        Voices.hold(activity.findViewById(R.id.voice_record), 300);
        assertEquals(activity.getString(R.string.voice_too_short), tips.getText().toString());

        Voices.hold(activity.findViewById(R.id.voice_record), 800);
        final String quality = activity.getString(R.string.vocie_error_msg1);
        assertTrue(tips.getText().toString(), Voices.idleUntil(() -> quality.equals(tips.getText().toString())));
        assertFalse(new LockerPreferences(activity).isVoiceLockInited());
    }

    /** A try right after the last one (its encoder stop still queued on the busy encode thread) keeps its encoder. */
    @Test
    public void aTryRightAfterTheLastKeepsItsEncoder() throws Exception {
        ShadowAudioRecord.setSource(Voices.voice(180));
        Robolectric.buildActivity(VoiceLockSetting.class).setup();
        SpeakerRecognizer recognizer = SpeakerRecognizer.getInstance(null, null);
        // The recognizer's private workerHandler and, later, encoderStarted are read by
        // reflection.
        Handler worker = ReflectionHelpers.getField(recognizer, "workerHandler");
        CountDownLatch gate = new CountDownLatch(1);
        // The latch blocks the worker thread for up to 10 s, so anything posted after this waits
        // in the queue instead of running.
        worker.post(() -> {
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        // The first try records 300 ms of real time before finishedTry, and its queued work stays
        // behind the blocked worker.
        assertEquals(0, recognizer.trySignUp(0));
        Thread.sleep(300);
        recognizer.finishedTry();
        // the recording's end is through when finishedTry returns
        assertTrue(worker.hasMessages(-1));
        // The second try starts while the first try's stop is still queued.
        assertEquals(0, recognizer.trySignUp(0));
        gate.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // The handler runs messages in order, so once this runnable runs, every earlier queued
        // message has run. encoderStarted still being true shows the stale stop left the second
        // try's encoder on.
        worker.post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertTrue((Boolean) ReflectionHelpers.getField(recognizer, "encoderStarted"));
        // Cancelling ends the second try so nothing keeps recording after the test.
        recognizer.cancelTry();
    }

    @Test
    public void microphoneFailureShowsThePermissionTip() throws Exception {
        // Every read fails with ERROR_INVALID_OPERATION, as a microphone that cannot be used
        // would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        VoiceLockSetting activity = Robolectric.buildActivity(VoiceLockSetting.class).setup().get();
        final TextView tips = (TextView) activity.findViewById(R.id.voice_tips);
        Voices.hold(activity.findViewById(R.id.voice_record), 800);
        final String permission = activity.getString(R.string.voice_need_record);
        assertTrue(tips.getText().toString(), Voices.idleUntil(() -> permission.equals(tips.getText().toString())));
    }

    @Test
    public void chooserVoiceRowLeadsThroughThePinToEnrolment() {
        LockerPreferences prefs = new LockerPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // With a PIN lock in place, the chooser asks for the PIN before voice enrolment.
        prefs.setNumberPsw(Md5Util.md5String("1234"));
        prefs.setLockType(1);
        UnlockTypeActivity chooser = Robolectric.buildActivity(UnlockTypeActivity.class).setup().get();
        chooser.findViewById(R.id.type_voice).performClick();
        Intent valid = shadowOf(chooser).getNextStartedActivity();
        // The chooser starts the PIN check with mValidFor 3. Building ValidNumberPsw from that
        // intent and typing 1234 must lead on to VoiceLockSetting.
        assertEquals(3, valid.getIntExtra("mValidFor", -1));
        ValidNumberPsw confirm = Robolectric.buildActivity(ValidNumberPsw.class, valid).setup().get();
        NumberLockSettingTest.type(confirm, "1234");
        assertEquals(VoiceLockSetting.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // once enrolled, the row only switches the lock type (mode 9)
        prefs.setVoiceLockInited(true);
        chooser.findViewById(R.id.type_voice).performClick();
        assertEquals(9, shadowOf(chooser).getNextStartedActivity().getIntExtra("mValidFor", -1));
    }
}
