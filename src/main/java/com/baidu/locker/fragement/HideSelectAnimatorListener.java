/*
 * Animator listener whose only effect is to set the activity's mSelectImageView to GONE once an
 * animation ends. Its start, repeat and cancel callbacks do nothing, so the view stays as it was
 * while the animation plays.
 */
package com.baidu.locker.fragement;

import android.view.View;

import com.nineoldandroids.animation.Animator;

final class HideSelectAnimatorListener implements Animator.AnimatorListener {
    final ImageDetailActivity activity;

    HideSelectAnimatorListener(ImageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        activity.mSelectImageView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
