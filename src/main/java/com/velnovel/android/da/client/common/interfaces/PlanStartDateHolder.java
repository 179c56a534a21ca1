/*
 * Declares a setter for a plan start Date and a getter that returns an IPlanConfig.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Date;

public interface PlanStartDateHolder {
    void setPlanStartDate(Date startDate);
    IPlanConfig getPlanConfig2();
}
