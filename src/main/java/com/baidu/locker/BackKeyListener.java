package com.baidu.locker;

import android.view.KeyEvent;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * The back key on the lock view: it closes the drawer if open, otherwise goes back from the unlock
 * panel to the slider. It never leaves the lock screen.
 */
final class BackKeyListener implements View.OnKeyListener {

    final LockScreenManager manager;

    BackKeyListener(LockScreenManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys pass on to the view's default handling.
            return false;
        }
        // Acts on key up only. The down event and frozen states are still consumed by the return
        // below.
        if (event.getAction() == KeyEvent.ACTION_UP && !manager.isFrozen()) {
            if (manager.mDrawerManager != null && manager.mDrawerManager.isPanelOpen()) {
                manager.dismissDrawer();
            } else if (manager.isSliderHidden()) {
                manager.mUnlockMain.setVisibility(View.GONE);
                manager.mUnlockController.onPause();
                ViewHelper.setAlpha(manager.mSlider, 1);
                manager.mSlider.setVisibility(View.VISIBLE);
                manager.mSlider.settle();
                // The masks stay while the notification panel has notifications, the same rule as
                // SliderListener.onSnapBack.
                int masks = manager.mNotificationPanel != null
                        && manager.mNotificationPanel.hasNotifications() ? View.VISIBLE : View.GONE;
                manager.mBlurMask.setVisibility(masks);
                manager.mBlackMask.setVisibility(masks);
            }
        }
        // Back is consumed even when nothing changed, so the system never sees it and the lock
        // screen stays.
        return true;
    }
}
