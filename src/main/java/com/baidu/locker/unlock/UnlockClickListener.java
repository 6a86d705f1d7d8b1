/*
 * Forwards every click to the panel's onNumberKeyPressed, passing the clicked view so the panel
 * can tell the keys apart.
 */
package com.baidu.locker.unlock;

import android.view.View;

final class UnlockClickListener implements View.OnClickListener {
    final UnlockPanel panel;

    UnlockClickListener(UnlockPanel unlockpanel) {
        super();
        panel = unlockpanel;
    }

    @Override
    public final void onClick(View view) {
        panel.onNumberKeyPressed(view);
    }
}
