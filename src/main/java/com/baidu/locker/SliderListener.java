package com.baidu.locker;

import android.view.View;

import com.baidu.locker.event.AnimationEvent;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

/**
 * The right slide on the lock slider. Without a lock (type 0) a full slide unlocks; with a lock the
 * slide reveals the unlock panel, the unlock animators following the slide, and a slide back hides
 * it again. Every touch is ignored while frozen.
 */
final class SliderListener implements com.baidu.locker.view.LockSliderView.SlideListener {

    final LockScreenManager manager;

    SliderListener(LockScreenManager manager) {
        this.manager = manager;
    }

    private boolean revealsPanel() {
        // Lock type 0 means no lock, so there is no panel to reveal and the slide only unlocks at
        // the edge.
        return !manager.isFrozen() && manager.mPreferences.getLockType() != 0;
    }

    /** The slide so far as a play time of the 500 ms unlock animators. */
    private int playTime() {
        int width = manager.mSlider.getWidth();
        // Sliding right makes scrollX negative, so -scrollX is the distance covered. Example:
        // width 400 and scrollX -100 give 100 * 500 / 400 = 125 ms. The result is clamped to
        // 0..500, and a width of 0 (not laid out) gives 0.
        return width == 0 ? 0 : Math.min(500, Math.max(0, -manager.mSlider.getScrollX() * 500 / width));
    }

    private void showPanel() {
        // The controller is resumed only when the panel goes from hidden to shown, not on every
        // scroll step.
        if (manager.mUnlockMain.getVisibility() != View.VISIBLE) {
            manager.mUnlockMain.setVisibility(View.VISIBLE);
            manager.mUnlockController.onResume();
        }
        manager.mBlurMask.setVisibility(View.VISIBLE);
        manager.mBlackMask.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPressDown() {
        if (revealsPanel()) {
            // The animators are collected at press down, before the first scroll step sets their
            // play time.
            LockScreenManager.collectUnlockAnimators(manager);
        }
    }

    @Override
    public final void onScrollDelta(int left) {
        if (revealsPanel()) {
            showPanel();
            LockScreenManager.setUnlockPlayTime(manager, playTime());
        }
    }

    @Override
    public final void onSlideToEdge() {
        if (manager.isFrozen()) {
            return;
        }
        if (manager.mPreferences.getLockType() == 0) {
            EventBus.getDefault().post(new AnimationEvent(1));
            return;
        }
        showPanel();
        int from = playTime();
        // start() first, then the play time, so the animators run on from where the slide left
        // them instead of from 0.
        for (ObjectAnimator anim : manager.mUnlockAnimators) {
            anim.start();
            anim.setCurrentPlayTime(from);
        }
    }

    @Override
    public final void onSnapBack() {
        // With no lock, or while frozen, a snap back changes nothing.
        if (!revealsPanel()) {
            return;
        }
        // Play time is set to 0 before hiding, so the next reveal starts from the beginning.
        LockScreenManager.setUnlockPlayTime(manager, 0);
        manager.mUnlockMain.setVisibility(View.GONE);
        manager.mUnlockController.onPause();
        int masks = manager.mNotificationPanel != null
                && manager.mNotificationPanel.hasNotifications() ? View.VISIBLE : View.GONE;
        manager.mBlurMask.setVisibility(masks);
        manager.mBlackMask.setVisibility(masks);
    }

    @Override
    public final void onSlideMoved() {
    }

    @Override
    public final void onTap() {
    }

    @Override
    public final void onPressUp() {
    }
}
