package com.baidu.locker.unlock;

import android.content.Context;
import android.view.View;

/**
 * Interim join, not a stand-in: the members of the unlock panel (src/main/java/.../unlock/UnlockPanel.java,
 * the unlock issue's) that the lock window calls, so the lock window compiles while the real panel
 * does not. Delete this file (and the stubs/interim source line in pom.xml once empty) when
 * unlock/UnlockPanel.java compiles.
 */
public final class UnlockPanel {
    private static UnlockPanel instance;

    public static synchronized UnlockPanel getInstance(Context cxt) {
        if (instance == null) {
            instance = new UnlockPanel();
        }
        return instance;
    }

    public final void bindView(View view) {
    }

    public final void switchToNumberPad() {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }
}
