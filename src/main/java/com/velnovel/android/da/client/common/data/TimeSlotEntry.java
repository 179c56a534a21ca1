/*
 * Wraps a zero-rated time slot with an all-day flag that stays false unless the two-argument
 * constructor is used.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

public final class TimeSlotEntry
{
    public ZeroRatedTimeSlot    timeSlot;
    public boolean              allDay = false;

    public TimeSlotEntry()
    {
        super();
    }

    public TimeSlotEntry(ZeroRatedTimeSlot pTimeSlot)
    {
        timeSlot = pTimeSlot;
    }

    /**
     * The byte argument is never read; it only selects this overload, which sets allDay.
     */
    public TimeSlotEntry(ZeroRatedTimeSlot pTimeSlot, byte notUsed)
    {
        timeSlot = pTimeSlot;
        allDay = true;
    }
}
