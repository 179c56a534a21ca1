package com.velnovel.android.da.service.engine.appscreentime;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Foreground time of one application during the current sample period, with the context it was
 * sampled in.
 */
public final class UsageSnapshot
{
    /**
     * Application version being tracked
     */
    public AppVersion appVersion;

    /**
     * Location
     */
    public Location location;

    /**
     * Mobile network
     */
    public MobileNetwork mobileNetwork;

    /**
     * Wi-Fi network
     */
    public WifiNetwork wifiNetwork;

    /**
     * Bearer
     */
    public RatEnum radioAccessTechnology;

    /**
     * Time of the first sample
     */
    public Date usageTimestamp;

    /**
     * Time zone offset
     */
    public int timeZoneOffset;

    /**
     * Time of the latest sample
     */
    public Date lastSampleTime;

    /**
     * Foreground time in milliseconds per plan config
     */
    public Map<PlanConfig, Long> planConfigTimes = new HashMap<>();

    /**
     * Foreground time in milliseconds
     */
    public long ingressUsage;

    /**
     * Screen session
     */
    public ScreenSession screenSession;
}
