package com.velnovel.android.da.service.engine.appscreentime;

import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;

import java.util.List;

/**
 * Represents one state of the monitor context such as location, radio access technology,
 * cellular network, Wi-Fi network, plan config, time zone offset and screen session.
 */
public final class MonitorState
{
    /**
     * Screen session
     */
    public ScreenSession screenSession;

    /**
     * List of screen sessions involved in this period.
     */
    public List<ScreenSession> screenSessions;

    /**
     * Location
     */
    public Location location;

    /**
     * Time zone offset
     */
    public int timeZoneOffset;

    /**
     * Bearer
     */
    public RatEnum radioAccessTechnology;

    /**
     * Mobile network
     */
    public MobileNetwork mobileNetwork;

    /**
     * Wi-Fi network
     */
    public WifiNetwork wifiNetwork;

    /**
     * Plan config
     */
    public PlanConfig planConfig;
}
