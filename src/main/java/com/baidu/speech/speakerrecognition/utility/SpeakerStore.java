package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;

/**
 * The sign-up text of each user, kept so verification asks for the same text.
 */
public class SpeakerStore {
    /**
     * UidManager keeps its "uid" key in this same preferences file.
     */
    private static final String PREFS = "speaker_store";

    public static void save(Context context, String user, String text) {
        // commit() writes synchronously, so the text is stored before save returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(user, text).commit();
    }

    public static String load(Context context, String user) {
        // null for a user who never signed up.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(user, null);
    }
}
