package com.baidu.speech.speakerrecognition.jni;

import java.util.Random;

/**
 * Stand-in for the speech SDK's native text generator: texts of digits to read aloud, random, or
 * fixed by a seed.
 */
public class SpeakerRecognitionJNI {
    private static final Random random = new Random();

    public static String generateSpeakerText(int length) {
        return digits(random, length);
    }

    public static String generateTextBySeed(int length, String seed) {
        return digits(new Random(seed.hashCode()), length);
    }

    private static String digits(Random r, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append((char) ('0' + r.nextInt(10)));
        }
        return text.toString();
    }
}
