/*
 * Writes two report values as strings into the private preferences file "re_po_rt", under the keys
 * "re_a_lc" and "re_a_cv"; each setter commits at once.
 */
package com.baidu.locker.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上报字段存储
 */
public final class ReportPreferences {

    private static final String LSTSATER_4_REPORT = "re_a_lc";
    private static final String CHAVAL_4_REPORT = "re_a_cv";
    public SharedPreferences preferences;
    private Context context;
    public SharedPreferences.Editor editor;

    public ReportPreferences(Context context) {
        this.context = context.getApplicationContext();
        // If opening the file throws, the exception is swallowed and preferences and editor stay
        // null.
        try {
            preferences = context.getSharedPreferences("re_po_rt",
                    Context.MODE_PRIVATE);
            editor = preferences.edit();
        } catch (Exception e) {
        }
    }

    public final void setLcValue(String mode) {
        editor.putString(LSTSATER_4_REPORT, mode);
        editor.commit();
    }

    public final void setCvValue(String mode) {
        editor.putString(CHAVAL_4_REPORT, mode);
        editor.commit();
    }

}
