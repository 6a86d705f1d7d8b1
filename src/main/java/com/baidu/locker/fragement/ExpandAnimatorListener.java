/*
 * Animator listener that makes the activity's mBtn visible when an animation starts. Its repeat,
 * end and cancel callbacks do nothing, so the button stays visible after the animation finishes.
 */
package com.baidu.locker.fragement;

import android.view.View;

import com.nineoldandroids.animation.Animator;

final class ExpandAnimatorListener implements Animator.AnimatorListener {
    final ImageDetailActivity activity;

    ExpandAnimatorListener(ImageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        activity.mBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
