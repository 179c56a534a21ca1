package com.velnovel.android.da.service.engine.ipport;

public enum IpVersion {
    Ipv4,
    Ipv6
}
