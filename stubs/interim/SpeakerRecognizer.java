package com.baidu.speech.speakerrecognition;

import android.content.Context;

/**
 * Interim join, not a stand-in: the members of the speech SDK's SpeakerRecognizer
 * (src/main/java/.../speakerrecognition/SpeakerRecognizer.java, which the voice issue makes compile)
 * that the unlock panel calls; no voice is verified. Delete this file when the real one compiles.
 */
public class SpeakerRecognizer {
    private static SpeakerRecognizer instance;

    public static void releaseInstance() {
        instance = null;
    }

    public static SpeakerRecognizer getInstance(Context context, SpeakerRecognizerListener listener) {
        if (instance == null) {
            instance = new SpeakerRecognizer();
        }
        return instance;
    }

    public int setStrategy(Strategy strategy) {
        return 0;
    }

    public int setProductID(String id) {
        return 0;
    }

    public void resetVerify() {
    }

    public String getVerifyText() {
        return null;
    }

    public void tryVerify(int index) {
    }

    public void cancelTry() {
    }

    public void finishedTry() {
    }

    public String getCachedMD5() {
        return null;
    }
}
