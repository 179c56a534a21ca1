package com.velnovel.android.da.service.engine.monitor.networkContext;

import android.net.ConnectivityManager;

/**
 * The kind of network an interface carries.
 */
public enum NetworkInterfaceType {
    Mobile,
    Wifi,
    Vpn,
    LoopBack,
    WifiLink,
    Unknown;

    private static final String[] MOBILE_PREFIXES = { "rmnet", "rev_rmnet", "v4-rmnet", "ccmni", "pdp", "ppp", "qmi", "seth", "wwan", "uwbr", "vsnet" };
    private static final String[] WIFI_PREFIXES = { "wlan", "eth", "tiwlan", "athwlan" };
    private static final String[] VPN_PREFIXES = { "tun", "tap" };

    /**
     * Maps a ConnectivityManager network type; types other than mobile, Wi-Fi and VPN give Unknown.
     */
    public static NetworkInterfaceType fromType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_WIMAX:
                return Mobile;
            case ConnectivityManager.TYPE_WIFI:
                return Wifi;
            case ConnectivityManager.TYPE_VPN:
                return Vpn;
            default:
                return Unknown;
        }
    }

    /**
     * Guesses the type from the interface name prefix, e.g. "rmnet0" is Mobile and "wlan0" Wifi.
     * Never null: an unrecognised or null name gives Unknown.
     */
    public static NetworkInterfaceType fromName(String name) {
        if (name == null) {
            return Unknown;
        }
        if (name.equals("lo")) {
            return LoopBack;
        }
        if (name.startsWith("p2p")) {
            return WifiLink;
        }
        if (startsWithAny(name, VPN_PREFIXES)) {
            return Vpn;
        }
        if (startsWithAny(name, WIFI_PREFIXES)) {
            return Wifi;
        }
        if (startsWithAny(name, MOBILE_PREFIXES)) {
            return Mobile;
        }
        return Unknown;
    }

    public static NetworkInterfaceType fromNameOrDefault(String name, NetworkInterfaceType defaultType) {
        NetworkInterfaceType type = fromName(name);
        return type == Unknown ? defaultType : type;
    }

    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
