package com.velnovel.android.da.service.engine.netstats;

import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;

import java.util.Date;

/**
 * This class is a wrapper for a snapshot of usage and related contextual values at a point in time.
 */
public final class UsageSnapshot {

    /** Start time of the associated session. */
    public Date sessionStart;

    /** {@link NetworkStatsMap object} representing mobile stats. */
    public NetworkStatsMap mobileStats;

    /** {@link NetworkStatsMap object} representing interface stats. */
    public NetworkStatsMap interfaceStats;

    /** Total uid count. */
    public int uidCount;

    /** Current state. */
    int state;

    /** Mobile subscriber. */
    public MobileSubscriber subscriber;

    /** Mobile subscriber ID. */
    String subscriberId;

    /** Mobile network. */
    public MobileNetwork mobileNetwork;

    /** Mobile network ID. */
    String networkId;

    /** Screen session associated with the current snapshot. */
    ScreenSession screenSession;

    /** Wifi Network associated with the current snapshot. */
    WifiNetwork wifiNetwork;

    /** Plan Config associated with the current snapshot. */
    PlanConfig planConfig;

    /** Location associated with the current snapshot. */
    Location location;

    /** RAT associated with the current snapshot. */
    RatEnum rat;

    /** Flag indicating subscriber is in a roaming state. */
    public boolean roaming;

    /** Time zone offset associated with the current snapshot. */
    public int timeZoneOffset;

    /** Number of days spanned by a recovered snapshot; 2 or more marks its usage as backfill. */
    int daysSpanned;

    /** USB tethering state and interface at the time of the snapshot. */
    boolean usbTethered;
    String usbTetherIface;

    /** Wi-Fi tethering state and interface at the time of the snapshot. */
    boolean wifiTethered;
    String wifiTetherIface;

    /** Enabled flag. */
    public boolean enabled;

    /** Active flag. */
    boolean active;
}
