package com.velnovel.android.da.service.engine.monitor.networkContext;

import com.velnovel.android.da.common.sdk.entities.RatEnum;

/**
 * The network context last seen by NetworkContextMonitor. The monitor writes these fields while it
 * holds the lock of this object.
 */
public final class ActiveNetworkContextState {
    /* Mobile network */
    public RatEnum rat;
    public boolean connected;
    /**
     * Null until the roaming state is first known; isRoaming then reads the persisted value.
     */
    public Boolean roaming;
    public String mcc;
    public String mnc;
    public String countryIso;
    public String operatorName;

    /* SIM */
    public boolean simPresent;
    public String subscriberId;
    public String phoneNumber;
    public String homeMcc;
    public String homeMnc;
    public String homeCountryIso;
    public String homeOperatorName;

    /* Wi-Fi */
    public boolean wifiConnected;
    public String wifiBssid;
    public String wifiSsid;
    public boolean wifiPublic;

    /* Tethering */
    public boolean usbTethered;
    public String usbInterface;
    public boolean wifiTethered;
    public String wifiInterface;
}
