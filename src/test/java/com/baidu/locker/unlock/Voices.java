package com.baidu.locker.unlock;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.locker.R;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the voice jobs: a microphone that speaks, a held button, waiting on results. */
final class Voices {

    /**
     * A "voice" on the microphone: harmonics of f0 falling off as 1/h, delivered in real time so
     * the recorder sees about as much audio as the button is held.
     */
    static ShadowAudioRecord.AudioRecordSource voice(final double f0) {
        return new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter. It carries over between reads so the wave stays continuous.
            long t;

            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                // Fills 16-bit little-endian samples at 16000 Hz; an odd last byte is left as it
                // is.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    double v = 0;
                    for (int h = 1; h <= 6; h++) {
                        v += Math.sin(2 * Math.PI * f0 * h * t / 16000) / h;
                    }
                    // The sum of 1/h for h = 1..6 is about 2.45, so the peak is about 6000 × 2.45
                    // = 14700, within the short range.
                    short s = (short) (6000 * v);
                    data[off + i] = (byte) s;
                    data[off + i + 1] = (byte) (s >> 8);
                }
                try {
                    // 16000 samples/s × 2 bytes = 32 bytes per ms, so a 3200-byte read takes 100
                    // ms, as real audio would.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                return size;
            }
        };
    }

    /** Presses the view, keeps it pressed ms long (real and looper time), releases it. */
    static void hold(View button, long ms) throws InterruptedException {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Sleeping lets the recording thread read real audio, and idling the looper lets the UI's
        // timers see the same length of hold.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The up event is stamped ms after the down event, so the gesture spans the hold.
        button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Runs the main looper (and its clock, for animations) until the condition holds; false after 15 s. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 50 ms looper time plus 50 ms sleep give the 15 s limit.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Enrols the voice f0 on the voice lock screen: three held tries, each accepted before the next. */
    static VoiceLockSetting enrol(double f0) throws InterruptedException {
        ShadowAudioRecord.setSource(voice(f0));
        VoiceLockSetting activity = Robolectric.buildActivity(VoiceLockSetting.class).setup().get();
        final TextView tips = (TextView) activity.findViewById(R.id.voice_tips);
        for (int i = 1; i <= 3; i++) {
            hold(activity.findViewById(R.id.voice_record), 800);
            // After try i the tip asks for try i+1 of 3; after the third it shows done.
            final String next = i < 3 ? activity.getString(R.string.voice_setting_progress, i + 1, 3)
                    : activity.getString(R.string.voice_setting_done);
            if (!idleUntil(() -> next.equals(tips.getText().toString()))) {
                // Fails with the tip actually shown.
                throw new AssertionError(tips.getText());
            }
        }
        return activity;
    }
}
