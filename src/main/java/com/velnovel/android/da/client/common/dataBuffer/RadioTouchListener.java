/*
 * Shared by both alignment radios. A touch on an already checked radio is consumed, so that
 * radio's own touch handling never runs, while an unchecked radio handles the touch normally.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.MotionEvent;
import android.view.View;

final class RadioTouchListener implements View.OnTouchListener
{
    final WifiAlignmentFragment wifiAlignmentFragment;

    RadioTouchListener(WifiAlignmentFragment wifiAlignmentFragment)
    {
        this.wifiAlignmentFragment = wifiAlignmentFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return ((AppCompatRadioButton)view).isChecked();
    }
}
