/*
 * Handles the first add: it reveals the slot list, inserts a default slot at the top and starts
 * the fade on the controls container.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

import com.velnovel.android.da.client.common.adapters.TimeSlotAdapter;
import com.velnovel.android.da.client.common.data.TimeSlotEntry;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

public final class AddFirstSlotListener implements View.OnClickListener
{
    final ZeroRatedTimeFragment fragment;

    public AddFirstSlotListener(ZeroRatedTimeFragment fragment) {this.fragment = fragment;}

    @Override
    public void onClick(View view) {

        fragment.setListVisible(true);

        ZeroRatedTimeSlot newSlot = new ZeroRatedTimeSlot();
        newSlot.setStartTime(79200);  // 22 hours
        newSlot.setDuration(28800);
        newSlot.setDays(2);
        // The new entry goes in at index 0 with flag 0. The adapter is told about that same
        // position, so it animates one insert instead of rebinding the whole list.
        fragment.timeSlots.add(0, new TimeSlotEntry(newSlot, (byte) 0));
        TimeSlotAdapter adapter = fragment.adapter;
        adapter.notifyItemInserted(0);
        adapter.itemInserted = true;
        fragment.controlsContainer.startAnimation(fragment.showAnimation);
    }
}
