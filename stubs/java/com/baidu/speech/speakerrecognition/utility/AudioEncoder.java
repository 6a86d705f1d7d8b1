package com.baidu.speech.speakerrecognition.utility;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the speech SDK's native "mfe" audio encoder: it passes the PCM through, samples in
 * as shorts, out as 16-bit little-endian bytes.
 */
public class AudioEncoder {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public int mfeSetParam(int param, int value) {
        return 0;
    }

    public int mfeInit(int sampleRate, int mode) {
        return 0;
    }

    public int mfeOpen() {
        return 0;
    }

    public synchronized int mfeStart() {
        pending.reset();
        return 0;
    }

    public synchronized int mfeSendData(short[] samples, int count) {
        for (int i = 0; i < count; i++) {
            pending.write(samples[i] & 0xff);
            pending.write((samples[i] >> 8) & 0xff);
        }
        return 0;
    }

    /** Drains up to cap encoded bytes into out and returns how many. */
    public synchronized int mfeGetCallbackData(byte[] out, int cap) {
        byte[] all = pending.toByteArray();
        int n = Math.min(Math.min(cap, out.length), all.length);
        System.arraycopy(all, 0, out, 0, n);
        pending.reset();
        pending.write(all, n, all.length - n);
        return n;
    }

    public int mfeStop() {
        return 0;
    }

    public int mfeClose() {
        return 0;
    }

    public int mfeExit() {
        return 0;
    }
}
