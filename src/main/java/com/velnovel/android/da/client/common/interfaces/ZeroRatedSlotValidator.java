/*
 * Declares a list of ZeroRatedTimeSlot values and two separate boolean checks on a single slot.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

public interface ZeroRatedSlotValidator {
    List<ZeroRatedTimeSlot> getTimeSlots();
    boolean isSlotValid(ZeroRatedTimeSlot slot);
    boolean isSlotAllowed(ZeroRatedTimeSlot slot);
}
