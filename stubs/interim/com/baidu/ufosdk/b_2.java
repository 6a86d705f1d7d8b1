package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

/**
 * Interim join, not a stand-in: the feedback SDK's entry (stubs/java/com/baidu/ufosdk/b_2.java, the
 * feedback issue's) whose b(Context) the settings screen's feedback row starts. Delete this file when
 * that one is here.
 */
public final class b_2 {

    private b_2() {
    }

    /** The intent of the feedback screens. */
    public static Intent b(Context context) {
        return new Intent().setClassName(context, "com.baidu.ufosdk.ui.FeedbackListActivity");
    }
}
