package com.velnovel.android.da.client.common.animation;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks; subclasses override the ones they need. The end of an
 * animation is reported through onAnimationFinished.
 */
public abstract class BaseAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationFinished(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationFinished(Animator animation) {
    }
}
