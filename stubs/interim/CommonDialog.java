package com.baidu.locker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Interim join, not a stand-in: the members of view/CommonDialog.java (the settings issue makes it
 * compile) that the face lock screen calls; a plain dialog. Delete this file when the real one
 * compiles.
 */
public final class CommonDialog extends Dialog {
    public CommonDialog(Context context) {
        super(context);
    }

    public final void setMessage(String message) {
        setTitle(message);
    }

    public final void showMidButton(String buttonName, View.OnClickListener listener) {
    }
}
