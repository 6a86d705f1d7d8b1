package com.baidu.locker.unlock;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press enlarges the button to 1.25x and starts a voice verification; release restores 1.0x and
 * sends it, unless the recognizer's 10 s cap has already let the button up.
 */
final class UnlockTouchListener implements View.OnTouchListener {
    final UnlockPanel panel;

    UnlockTouchListener(UnlockPanel unlockpanel) {
        panel = unlockpanel;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                panel.onBreath(false);
                panel.onRecordPressed();
                panel.animateScale(1.25F);
                panel.hideTips();
                break;
            case MotionEvent.ACTION_UP:
                // Cancels pending message 4 so it cannot fire after the finger is lifted.
                panel.mHandler.removeMessages(4);
                if (!panel.fakeRecording) {
                    panel.onRecordReleased();
                    panel.animateScale(1.0F);
                }
                panel.onBreath(false);
                break;
            default:
                break;
        }
        // Always consumes the event so the view gets the matching ACTION_UP.
        return true;
    }
}
