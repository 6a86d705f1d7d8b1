package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Request helpers: the "pfm" platform field and the params' wire encoding.
 */
public class RequestUtility {

    public static String getPlatform() {
        // Example: on API level 30 this gives "Android&30".
        return "Android&" + Build.VERSION.SDK_INT;
    }

    /** True on a phone (telephony), false on other devices. */
    public static boolean hasPlatformFlag(Context context) {
        // Uses the telephony feature as the test, so a device without it gets false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Stand-in for the SDK's wire encoding of the params (not in this tree): a pass-through that
     * leaves two leading header bytes, which the caller stamps, before the unchanged data.
     */
    public static byte[] encode(byte[] data) {
        // Output is two bytes longer than the input. Example: 10 bytes in gives 12 out, with the
        // data at 2..11.
        byte[] out = new byte[data.length + 2];
        // Bytes 0 and 1 stay zero until the caller writes them; empty input gives just those two
        // bytes.
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }
}
