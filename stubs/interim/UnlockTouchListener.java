package com.baidu.locker.unlock;

import android.view.MotionEvent;
import android.view.View;

/**
 * Interim join, not a stand-in: unlock/UnlockTouchListener.java (the voice pad's record button)
 * calls panel members that the voice issue adds (onBreath, stopFakeRecording, startFakeRecording),
 * so it does not compile yet; this lets the unlock panel compile meanwhile and does nothing. Delete
 * this file (and the real file's pom exclude) when unlock/UnlockTouchListener.java compiles.
 */
final class UnlockTouchListener implements View.OnTouchListener {
    UnlockTouchListener(UnlockPanel unlockpanel) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
