/*
 * Declares add, remove, update and select operations on single ZeroRatedTimeSlot values, an
 * enabled setter for the slots, and a getter that returns a ZeroRatedTimeFormatter as the slot
 * editor.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.utils.ZeroRatedTimeFormatter;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

public interface ZeroRatedSlotsView {
    void addTimeSlot(ZeroRatedTimeSlot timeSlot);
    void removeTimeSlot(ZeroRatedTimeSlot timeSlot);
    void updateTimeSlot(ZeroRatedTimeSlot timeSlot);
    void selectTimeSlot(ZeroRatedTimeSlot timeSlot);
    void setSlotsEnabled(boolean enabled);

    ZeroRatedTimeFormatter getSlotEditor();
}
