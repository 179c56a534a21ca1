package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view whose scrolling by touch can be switched off; children still get their touches.
 */
public class DisableableScrollView extends ScrollView {
    private boolean touchEventsEnabled = true;

    public DisableableScrollView(Context context) {
        super(context);
    }

    public DisableableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventsEnabled(boolean enabled) {
        touchEventsEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEventsEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchEventsEnabled && super.onTouchEvent(ev);
    }
}
