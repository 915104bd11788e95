/*
 * Detaches itself from SettingsTipDialog's Lottie view when the animation ends or is cancelled, so
 * the listener added in each show call does not stay on the view afterwards. Start and repeat
 * events do nothing.
 */
package com.brinelin.gosticker.main.setup;

import android.animation.Animator;

final class SettingsTipAnimatorListener implements Animator.AnimatorListener {

    final SettingsTipDialog outer;

    SettingsTipAnimatorListener(SettingsTipDialog dialog) {
        this.outer = dialog;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.outer.lottieView.removeAnimatorListener(this);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        this.outer.lottieView.removeAnimatorListener(this);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
