/*
 * Handles the end of the gesture unlock panel's exit animation. It hides the panel root and
 * restores alpha 1 and translationY 0 on the gesture pad, description, tips and number-key button.
 * The unlock flag then chooses between calling the panel's onUnlocked and posting
 * AnimationEvent(1) on the default EventBus. Only onAnimationEnd has a body.
 */
package com.baidu.locker.unlock;

import de.greenrobot.event.EventBus;

import android.view.View;

import com.baidu.locker.event.AnimationEvent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

final class PanelAnimEndListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
    final UnlockPanel panel;
    /**
     * Chosen by whoever starts the animation: true to complete the unlock, false to only signal
     * the end.
     */
    final boolean unlock;

    PanelAnimEndListener(UnlockPanel unlockpanel, boolean unlock) {
        super();
        panel = unlockpanel;
        this.unlock = unlock;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The root goes invisible before the reset, so the views jumping back to full opacity and
        // zero offset are never drawn.
        panel.rootView.setVisibility(View.GONE);
        ViewHelper.setAlpha(panel.gesturePad, 1.0f);

        ViewHelper.setTranslationY(panel.gesturePad, 0.0f);

        ViewHelper.setAlpha(panel.descText, 1.0f);

        ViewHelper.setTranslationY(panel.descText, 0.0f);

        ViewHelper.setAlpha(panel.tipsText, 1.0f);

        ViewHelper.setTranslationY(panel.tipsText, 0.0f);

        ViewHelper.setAlpha(panel.gotoNumberButton, 1.0f);

        ViewHelper.setTranslationY(panel.gotoNumberButton, 0.0f);
        if (unlock) {
            panel.onUnlocked();
        } else {
            EventBus.getDefault().post(new AnimationEvent(1));
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
