package com.velnovel.android.da.client.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * Balance text that counts up to a target value. The owner builds the animator; this view shows
 * each animated value and the target value at the end.
 */
public class DataBufferCountingTextView extends TextView {
    public ValueAnimator animator;
    public boolean counting;
    public int targetValue;
    public TimeInterpolator interpolator = new DecelerateInterpolator();

    public DataBufferCountingTextView(Context context) {
        super(context);
    }

    public DataBufferCountingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueAnimator.AnimatorUpdateListener getAnimatorUpdateListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        };
    }

    public Animator.AnimatorListener getAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                counting = false;
                setText(String.valueOf(targetValue));
            }
        };
    }
}
