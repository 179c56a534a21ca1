/*
 * Declares four usage lookups keyed by UsageCategoryEnum, each returning a long for mobile, Wi-Fi,
 * roaming or total usage.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

public interface CategoryUsageSource {
    long getMobileUsage(UsageCategoryEnum category);
    long getWifiUsage(UsageCategoryEnum category);
    long getRoamingUsage(UsageCategoryEnum category);
    long getTotalUsage(UsageCategoryEnum category);
}
