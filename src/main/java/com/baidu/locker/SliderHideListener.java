/*
 * End listener for the unlock panel's fade-in: once the panel is fully shown it hides the
 * manager's slider and rewinds the slider fade-out to 0, so the slider is at full alpha when next
 * shown.
 */
package com.baidu.locker;

import android.view.View;

import com.nineoldandroids.animation.Animator;

final class SliderHideListener implements Animator.AnimatorListener {

    final LockScreenManager manager;
    SliderHideListener(LockScreenManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Uses package access to the manager's fields, so the slider must already be bound by
        // showLockView.
        manager.mSlider.setVisibility(View.GONE);
        manager.mSliderAlphaOut.setCurrentPlayTime(0);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
