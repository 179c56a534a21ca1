/*
 * Declares access to a SharedPlanPlanConfig, a SharedPlanDevice list and an Android Context, plus
 * a command that refreshes the devices.
 */
package com.velnovel.android.da.client.common.interfaces;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;

import java.util.List;

public interface SharedPlanHost {
    SharedPlanPlanConfig getSharedPlanConfig();
    List<SharedPlanDevice> getDevices();
    Context getContext();
    void refreshDevices();
}
