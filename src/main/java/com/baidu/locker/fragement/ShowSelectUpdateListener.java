/*
 * Update listener that makes the activity's mSelectImageView visible on the first frame whose play
 * time is above zero. Earlier frames return without touching it, and this listener never hides the
 * view.
 */
package com.baidu.locker.fragement;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

final class ShowSelectUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ImageDetailActivity activity;

    ShowSelectUpdateListener(ImageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        if (animator.getCurrentPlayTime() <= 0)
            return;
        activity.mSelectImageView.setVisibility(View.VISIBLE);
    }
}
