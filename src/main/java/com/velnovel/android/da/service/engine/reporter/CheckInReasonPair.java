package com.velnovel.android.da.service.engine.reporter;

import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

/**
* CheckInReasonPair is a simple class to hold a check-in reason together with a flag
*
*/
public final class CheckInReasonPair
{
    /**
     * Holds a check-in reason together with its sendNow flag, both stored exactly as passed in.
     */
    CheckInReasonEnum reason; 
    boolean sendNow;
    
    public CheckInReasonPair(CheckInReasonEnum checkInReasonEnum, boolean sendNow)
    {
    	this.reason = checkInReasonEnum;
    	this.sendNow = sendNow;
    }
}
