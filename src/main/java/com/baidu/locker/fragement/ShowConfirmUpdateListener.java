package com.baidu.locker.fragement;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Shows mConfirmTextView once play time is positive and hides it on the frame that reaches the
 * end at 180 ms.
 */
final class ShowConfirmUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ImageDetailActivity activity;

    ShowConfirmUpdateListener(ImageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Frames at time zero, such as during a start delay, change nothing.
        if (animator.getCurrentPlayTime() <= 0)
            return;
        // Below 180 ms the text is shown. For example, a frame at 16 ms shows it and a frame at
        // 184 ms hides it.
        activity.mConfirmTextView.setVisibility(View.VISIBLE);
        // Play time is a frame timestamp, so the last frame may land past 180 rather than on it.
        if (animator.getCurrentPlayTime() >= 180)
            activity.mConfirmTextView.setVisibility(View.GONE);
    }
}
