package com.torvevio.eventoride.Utilities.Gradient;

import android.animation.ValueAnimator;

/**
 * Sweeps the light band of a ShimmerTextView across its text, over and over.
 */
public class Shimmer {

    private static final long DURATION = 1500;
    private ValueAnimator animator;

    public void start(final ShimmerTextView view) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // From just left of the text to just past its right edge.
                view.setGradientX((Float) animation.getAnimatedValue() * 2 * view.getWidth());
            }
        });
        animator.start();
    }
}
