/*
 * Checks a drawn gesture against the stored gesture password and drives the unlock panel's success
 * or failure handling. A mismatch shakes the panel, shows a tip and counts the error, and from the
 * fifth error on it sets a growing lockout.
 */
package com.baidu.locker.unlock;

import com.baidu.locker.R;
import com.baidu.locker.unlock.gesture.component.LocusPassWordView;
import com.baidu.locker.util.Md5Util;

final class GesturePswListener implements LocusPassWordView.DrawCompleteCallback {
    final UnlockPanel panel;

    GesturePswListener(UnlockPanel unlockpanel) {
        super();
        panel = unlockpanel;
    }

    @Override
    public final void onDrawComplete(String pattern) {
        // The stored gesture is an MD5 digest, so the drawn pattern string is hashed before it is
        // compared.
        if (Md5Util.md5String(pattern).equals(panel.passwordStore.getGesturePsw())) {
            panel.hideGesturePad(false);
            panel.resetUnlockState();
            panel.gesturePad.clearPattern(0L);
        } else {

            panel.shakeAnimator.start();
            panel.errorCount++;
            // Only the third error exactly shows the advice text. The fourth and later errors fall
            // back to the wrong-gesture tip.
            if (panel.errorCount == 3) {
                panel.showTip(panel.getText(R.string.unlock_failed_advice));
            } else {
                panel.showTip(panel.getText(R.string.gestrue_lock_wrong));
            }
            panel.gesturePad.clearPattern(0L);

            if (panel.errorCount >= 5) {
                // Each error past four adds 30 s: the 5th error gives 30, the 6th gives 60, and so
                // on up to maxLockSeconds.
                panel.lockSeconds = (panel.errorCount - 4) * 30;
                if (panel.lockSeconds > UnlockPanel.maxLockSeconds) {
                    panel.lockSeconds = UnlockPanel.maxLockSeconds;
                }
                panel.onUnlocked();

            }
            // The running count is written to the store on every failure, including the ones that
            // set a lockout.
            panel.passwordStore.setGestureFailedTime(panel.errorCount);
        }
    }
}
