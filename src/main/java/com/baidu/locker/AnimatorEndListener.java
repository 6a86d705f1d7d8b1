package com.baidu.locker;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Registered on the swipe back from the unlock panel to the slider. When it ends, the panel and the
 * masks get their full alpha and scale back, so the next reveal starts from a clean state.
 */
final class AnimatorEndListener implements Animator.AnimatorListener {

    final LockScreenManager manager;

    AnimatorEndListener(LockScreenManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    /**
     * Only the end resets the views; a cancelled swipe leaves them at the alpha and scale it had
     * reached.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        ViewHelper.setAlpha(manager.mUnlockMain, 1);
        ViewHelper.setScaleX(manager.mUnlockMain, 1);
        ViewHelper.setScaleY(manager.mUnlockMain, 1);
        // The masks get only their alpha back; their visibility is left as it was.
        ViewHelper.setAlpha(manager.mBlurMask, 1);
        ViewHelper.setAlpha(manager.mBlackMask, 1);
        ViewHelper.setAlpha(manager.mSlider, 1);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
