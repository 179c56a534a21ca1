package com.velnovel.android.da.client.common.utils;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * This class expands a view from a height of 1 pixel to its measured height
 */
public final class ExpandAnimation extends Animation
{
    private int measuredHeight;
    private View view;

    /**
     * ExpandAnimation Constructor
     * 
     * @param view The view to expand; it is made visible immediately
     */
    public ExpandAnimation(View view)
    {
        this.view = view;
        // The full height is captured here, before the height is forced down, and is the target
        // for the animation.
        final int widthSpec = (this.view.getParent() instanceof View)
                ? View.MeasureSpec.makeMeasureSpec(((View) this.view.getParent()).getWidth()
                        - ((View) this.view.getParent()).getPaddingLeft()
                        - ((View) this.view.getParent()).getPaddingRight(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.measuredHeight = this.view.getMeasuredHeight();

        // Starts collapsed at 1 pixel and becomes visible at once, so it grows from there.
        this.view.getLayoutParams().height = 1;
        this.view.setVisibility(View.VISIBLE);

        setDuration(200);
    }

    /**
     * Updates view with current position in animation.
     */
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t)
    {
        // The last frame sets WRAP_CONTENT so later content can resize the view. Before that the
        // height scales linearly, for example 0.5 of a 200-pixel measure gives 100.
        this.view.getLayoutParams().height = (interpolatedTime == 1f) ? LayoutParams.WRAP_CONTENT
                : (int) (this.measuredHeight * interpolatedTime);
        this.view.requestLayout();
    }

    /**
     * @return True indicating that this animation will change the bounds of the view.
     */
    @Override
    public final boolean willChangeBounds()
    {
        return true;
    }
}
