package com.velnovel.android.da.client.common.dataBuffer.event;

/**
 * Event signalling that the phone number was disconnected.
 *
 */
public class DataBufferPhoneNumberDisconnectEvent extends DataBufferEvent
{
    // purposely empty stub
}
