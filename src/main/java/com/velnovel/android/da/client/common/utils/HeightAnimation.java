/*
 * Animation that expands or collapses a view by rewriting its layout height on each frame over 200
 * ms. The constructor records the current height as the target, sets the starting height and makes
 * the view visible. applyTransformation scales the height linearly with time, and on the last
 * frame it restores wrap-content after an expand or hides the view after a collapse.
 */
package com.velnovel.android.da.client.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height Animator for expanding/collapsing views.
 */
public final class HeightAnimation extends Animation
{
    private ViewGroup.LayoutParams layoutParams;
    private View view;
    private int collapse;

    /**
     * Height of the view when the animation was created
     */
    public int targetHeight;

    /**
     * @param view     view to animate
     * @param collapse 0 expands the view, any other value collapses it
     */
    public HeightAnimation(View view, int collapse)
    {
        this.view = view;
        // Read before the layout params are changed below, so it holds the height the view had at
        // construction.
        this.targetHeight = view.getHeight();
        this.layoutParams = view.getLayoutParams();
        this.collapse = collapse;
        setDuration(200L);

        if (this.collapse == 0)
        {
            this.layoutParams.height = 0;
        }
        else
        {
            this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f)
        {
            // Calculate height on each frame
            if (collapse == 0)
            {
                // For a 300 pixel target at time 0.25, an expand sets 75 and a collapse sets 225;
                // the int cast drops fractions.
                this.layoutParams.height = (int) (targetHeight * interpolatedTime);
            }
            else
            {
                this.layoutParams.height = (int) (targetHeight * (1 - interpolatedTime));
            }
            view.requestLayout();
        }
        else
        {
            // Cleanup
            if (collapse == 0)
            {
                this.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }
    }
}
