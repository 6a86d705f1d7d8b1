package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;

/**
 * The user id of the INNER strategy: one speaker per device, named after the device uid.
 */
public class UserIdProvider {
    private static final UserIdProvider instance = new UserIdProvider();

    public static UserIdProvider getInstance() {
        return instance;
    }

    public String getUserId(Context context) {
        // Example: "spk_" plus the 32-character uid gives a 36-character id.
        return "spk_" + UidManager.getInstance().getUid(context);
    }
}
