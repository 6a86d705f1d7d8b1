package com.baidu.speech.speakerrecognition.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;

/**
 * Microphone capture, 16 kHz mono PCM16 in 3200-byte (100 ms) chunks, on its own thread. Each
 * chunk is held back until the next one arrives, so a stop that keeps the audio delivers the last
 * chunk marked last; then onRecordEnd and onStopRecording follow.
 */
public class AudioRecorder {
    /** recorder index of a verification, outside the sign-up indexes 0..8 */
    public static int VERIFY_INDEX = 100;
    public static final int ERROR_START = 1;
    public static final int ERROR_READ = 2;
    private static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples/s × 2 bytes × 0.1 s = 3200 bytes.
     */
    private static final int CHUNK_BYTES = 3200;

    public int index;
    private RecorderCallback callback;
    private volatile boolean recording;
    private volatile boolean discard;
    private volatile boolean manual;
    private Thread captureThread;

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    public void reset() {
        // Drops any audio not yet delivered and waits for the capture thread before clearing
        // index.
        stop(true, true);
        index = 0;
    }

    public void start() {
        // The callback is fixed for this recording, and a later setCallback does not reach it. It
        // must be set before start.
        final RecorderCallback cb = callback;
        final AudioRecord record;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(min, CHUNK_BYTES * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                cb.onRecordError(ERROR_START);
                return;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            SpeechLogger.logE("recorder start failed: " + e);
            cb.onRecordError(ERROR_START);
            return;
        }
        // Set before the thread starts, so the capture loop runs from its first check.
        discard = false;
        manual = false;
        recording = true;
        captureThread = new Thread("audioRecordThread") {
            @Override
            public void run() {
                capture(record, cb);
            }
        };
        captureThread.start();
    }

    private void capture(AudioRecord record, RecorderCallback cb) {
        byte[] held = null;
        boolean failed = false;
        while (recording) {
            byte[] chunk = new byte[CHUNK_BYTES];
            int n = record.read(chunk, 0, CHUNK_BYTES);
            // A negative count is an error code from the recorder.
            if (n < 0) {
                failed = true;
                break;
            }
            if (n == 0) {
                continue;
            }
            // A short read is copied so every chunk's length matches its audio.
            if (n < CHUNK_BYTES) {
                byte[] part = new byte[n];
                System.arraycopy(chunk, 0, part, 0, n);
                chunk = part;
            }
            // The previous chunk goes out only now that a newer one exists, which keeps the newest
            // back for the last flag.
            if (held != null) {
                cb.onAudioData(this, new AudioData(held, false));
            }
            held = chunk;
        }
        // Also cleared on failure, so a later stop returns at once.
        recording = false;
        record.stop();
        record.release();
        // On failure the held chunk is dropped and onStopRecording is never called.
        if (failed) {
            SpeechLogger.logE("recorder read failed");
            cb.onRecordEnd(this);
            cb.onRecordError(ERROR_READ);
            return;
        }
        if (!discard && held != null) {
            cb.onAudioData(this, new AudioData(held, true));
        }
        cb.onRecordEnd(this);
        cb.onStopRecording(this, manual);
    }

    /**
     * Ends the recording after the chunk being read; discard drops the audio not yet delivered.
     * Does nothing when not recording. Called from another thread it returns once the capture
     * thread has delivered its end, so a start right after it cannot revive that thread.
     */
    public void stop(boolean discard, boolean manual) {
        if (!recording) {
            return;
        }
        this.discard = discard;
        this.manual = manual;
        recording = false;
        // A stop from a callback runs on the capture thread, and a thread cannot join itself.
        if (Thread.currentThread() != captureThread) {
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller. The capture thread may still be
                // running then.
                Thread.currentThread().interrupt();
            }
        }
    }
}
