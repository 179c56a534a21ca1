/*
 * Callbacks for an engine connection and a usage-access permission grant.
 */
package com.velnovel.android.da.client.common.service;

public interface ConnectionListener {
    public void onEngineConnected();
    public void onUsageAccessPermissionGranted(String packageName);
}
