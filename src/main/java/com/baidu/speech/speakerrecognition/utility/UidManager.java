package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device uid sent with the first chunk of each request group: made once and kept for the install.
 */
public class UidManager {
    /**
     * Created eagerly, so there is one instance per process.
     */
    private static final UidManager instance = new UidManager();
    private String uid;

    public static UidManager getInstance() {
        return instance;
    }

    /**
     * synchronized so two threads on first use cannot create and store two different ids.
     */
    public synchronized String getUid(Context context) {
        // After the first call the id comes from memory, not preferences.
        if (uid == null) {
            SharedPreferences prefs = context.getSharedPreferences("speaker_store", Context.MODE_PRIVATE);
            uid = prefs.getString("uid", null);
            if (uid == null) {
                // A 32-character hex id, made only when none is stored yet.
                uid = Utils.newSessionId();
                // Committed before returning, so a later process start reads the same id.
                prefs.edit().putString("uid", uid).commit();
            }
        }
        return uid;
    }
}
