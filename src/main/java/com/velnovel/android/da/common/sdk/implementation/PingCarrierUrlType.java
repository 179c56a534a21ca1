package com.velnovel.android.da.common.sdk.implementation;

/**
 * How the carrier is contacted: a USSD code, an SMS, a phone call, or not at all.
 */
public enum PingCarrierUrlType
{
    None,
    USSD,
    SMS,
    TEL
}
