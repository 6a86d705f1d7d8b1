package com.baidu.speech.speakerrecognition.utility;

import java.util.UUID;

/**
 * Helpers of the recognizer: PCM conversion, the sign-up index carried as the "glb" prefix digit,
 * hex encoding of the audio and session ids.
 */
public class Utils {

    /** 16-bit little-endian PCM bytes to samples; an odd last byte is dropped. */
    public static short[] toShortArray(byte[] data) {
        // Odd length: 5 bytes give 2 samples, and the last byte is ignored.
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked; the high byte keeps its sign. Example: 0x34,0x12 gives 4660,
            // and 0xff,0xff gives -1.
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return samples;
    }

    /** Sign-up index 0..8 to its one-digit prefix 1..9. */
    public static int formatPrefix(int index) {
        // No range check: index 9 gives 10, which is no longer one digit.
        return index + 1;
    }

    /** Inverse of formatPrefix. */
    public static int parseIndex(int prefix) {
        return prefix - 1;
    }

    /** The len bytes from off as lower-case hex digits, two ASCII bytes each. */
    public static byte[] bytesToHex(byte[] buf, int off, int len) {
        final byte[] digits = "0123456789abcdef".getBytes();
        // A negative len gives an empty array, and the loop does not run.
        byte[] hex = new byte[Math.max(len, 0) * 2];
        for (int i = 0; i < len; i++) {
            // High nibble first, masked after the sign-extending shift. Example: byte 0xa5 gives
            // "a5".
            hex[2 * i] = digits[(buf[off + i] >> 4) & 0xf];
            hex[2 * i + 1] = digits[buf[off + i] & 0xf];
        }
        return hex;
    }

    /** A fresh 32-character id. */
    public static String newSessionId() {
        // 36 UUID characters minus 4 dashes leaves 32 lower-case hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
