package com.velnovel.android.da.service.engine.persistentStore.entities;

import com.velnovel.android.da.common.utilities.English;

/**
 * Holds the values of one usage record and renders them as an SQL INSERT statement for the usage
 * table; it has no ORM mapping of its own.
 */
public class LegacyUsageItem
{
    /**
     * Boxed, nullable ids: each one that is null is written as the SQL keyword NULL in the
     * generated statement.
     */
    public Integer planConfigId;
    public Integer appVersionId;
    public Integer wifiNetworkId;
    public Integer mobileNetworkId;
    public Integer locationId;
    public Integer radioAccessTechnology;
    public long timestamp;
    public int usageCategory;
    public long ingressUsage;
    public long egressUsage;
    public int timeZoneOffset;
    private Integer screenSessionId;
    private int flags;
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Boxed fields go through %s slots as text so that a null can appear as null; the
        // primitive fields further down use %d.
        String strPlanConfigId = planConfigId == null ? "null" : planConfigId.toString();
        String strAppVersionId = appVersionId == null ? "null" : appVersionId.toString();
        String strWifiNetworkId = wifiNetworkId == null ? "null" : wifiNetworkId.toString();
        String strMobileNetworkId = mobileNetworkId == null ? "null" : mobileNetworkId.toString();
        String strLocationId = locationId == null ? "null" : locationId.toString();
        String strScreenSessionId = screenSessionId == null ? "null" : screenSessionId.toString();
        String strRadioAccessTechnology = radioAccessTechnology == null ? "null" : radioAccessTechnology.toString();

        // The column order here differs from the field order, with screen_session_id placed before
        // radio_access_technology, so the arguments must follow the column list. For example,
        // planConfigId 5, a null appVersionId, four more null ids and timestamp 1000 begin the
        // values as (5,null,null,null,null,null,null,1000,...
        return English.format(
                "INSERT INTO usage (plan_config_id,app_version_id,wifi_network_id,mobile_network_id,location_id,screen_session_id,radio_access_technology,timestamp,usage_category,ingress_usage,egress_usage,time_zone_offset,flags) VALUES (%s,%s,%s,%s,%s,%s,%s,%d,%d,%d,%d,%d,%d)",
                strPlanConfigId,
                strAppVersionId,
                strWifiNetworkId,
                strMobileNetworkId,
                strLocationId,
                strScreenSessionId,
                strRadioAccessTechnology,
                timestamp,
                usageCategory,
                ingressUsage,
                egressUsage,
                timeZoneOffset,
                flags);
    }
}
