/*
 * Detaches itself from TranslucentSettingsActivity's Lottie view once the animation ends or is
 * cancelled, so a listener added when the overlay starts playing does not stay attached after that
 * run. Start and repeat events do nothing.
 */
package com.brinelin.gosticker.main.setup;

import android.animation.Animator;

final class DialogAnimatorListener implements Animator.AnimatorListener {

    final TranslucentSettingsActivity outer;

    DialogAnimatorListener(TranslucentSettingsActivity activity) {
        this.outer = activity;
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
