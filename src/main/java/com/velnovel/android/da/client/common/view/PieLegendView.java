package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One page of the pie legend: an image showing the legend drawable, and the pager position the
 * page was made for.
 */
public class PieLegendView extends FrameLayout {
    public ImageView legendImage;
    public PieLegendDrawable legendDrawable;
    private int pagerIndex;

    public PieLegendView(Context context) {
        super(context);
    }

    public PieLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagerIndex(int index) {
        pagerIndex = index;
    }
}
