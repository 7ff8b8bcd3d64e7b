/*
 * Flips a page like a card in two halves of one animation. As the animator's fraction runs from 0
 * to 1, onAnimationUpdate turns the front edge-on, swaps which view is visible, then turns the
 * back flat. The two views are its only state, so one instance can drive repeated runs.
 */
package com.selmenia.firegate;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Turns a page like a card around its vertical axis, driven by a 0 to 1 animator. The first half
 * turns front away to 90 degrees, the second half turns back in from -90 degrees to flat, and the
 * two swap visibility half way. front and back may be the same view.
 */
class FlipListener implements ValueAnimator.AnimatorUpdateListener {

    private final View mFrontView;
    private final View mBackView;

    FlipListener(final View front, final View back) {
        this.mFrontView = front;
        this.mBackView = back;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // getAnimatedFraction is the run's progress from 0 to 1 after interpolation, whatever
        // values the animator holds. For example, 0.25 turns the front to 45 degrees and 0.75
        // turns the back to -45.
        final float value = animation.getAnimatedFraction();

        // The view to hide is hidden before the other is shown, so a single view passed as both
        // stays visible.
        if (value <= 0.5f) {
            // 0 to 0.5 gives 0 to 90 degrees.
            this.mFrontView.setRotationY(180 * value);
            this.mBackView.setVisibility(View.INVISIBLE);
            this.mFrontView.setVisibility(View.VISIBLE);
        } else {
            // 0.5 to 1 gives -90 to 0 degrees, so the back ends unmirrored.
            this.mBackView.setRotationY(-180 * (1f - value));
            // At exactly 0.5 the first branch still runs, so the front is edge-on at 90 degrees
            // when the swap happens.
            this.mFrontView.setVisibility(View.INVISIBLE);
            this.mBackView.setVisibility(View.VISIBLE);
        }
    }
}
