package com.velnovel.android.da.service.engine.untracked.stats;

import com.velnovel.android.da.service.engine.netstats.NetworkStatsMap;

import java.io.Serializable;

public final class UntrackedStats implements Serializable {

    NetworkStatsMap primary;
    NetworkStatsMap secondary;
    boolean roaming;
    String mcc;
    String mnc;
    String hashedImsi;
    long timestamp;
    int timeZoneOffset;
}
