/*
 * Animator listener that keeps the activity's mBtn on screen only while an animation runs. The
 * button is made visible at start and set to GONE at end, while repeat and cancel do nothing.
 */
package com.baidu.locker.fragement;

import android.view.View;

import com.nineoldandroids.animation.Animator;

final class CollapseAnimatorListener implements Animator.AnimatorListener {
    final ImageDetailActivity activity;

    CollapseAnimatorListener(ImageDetailActivity activity) {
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
        // Using GONE rather than INVISIBLE also frees the button's layout space once the collapse
        // ends.
        activity.mBtn.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
