/*
 * Declares the base controller contract: async-prefixed requests with no return value,
 * sync-prefixed calls that return results directly, and on-prefixed callbacks. AstroAsyncHandler
 * looks the implementation up under the BaseController name and calls five of its on-prefixed
 * methods.
 */
package com.velnovel.android.da.common.sdk.interfaces;

import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

import java.util.List;

public interface IBasePhoenixServiceController {

	public void checkIsConnectedToEngine();

    public void onAutomationHelper(AutomationTaskEnum taskEnum) throws RemoteException;

    public void onPersistentStoreReady() throws RemoteException;

    public void asyncCheckDatabaseConnection();

    public boolean syncCheckDatabaseConnection();
    /**
     * Declares no RemoteException, unlike the other callbacks the handler invokes, so the handler
     * calls it without a try block.
     */
    public void onCheckedDatabaseConnection(boolean connected);

    public void asyncShouldShowNewVersionNotification();

    public void onShouldShowNewVersionNotification(boolean showNotification) throws RemoteException;

    public boolean syncUpdatePreference(String key, String value);

    public String syncFetchPreference(String key, String defaultValue);

    public void syncSetIgnoreCurrentVersionUpdate();

    public void syncSendCheckInWithReason(final CheckInReasonEnum checkInReason);

    /**
     * Overload adding an ignoreKillSwitch flag to the check-in call.
     */
    public void syncSendCheckInWithReason(final CheckInReasonEnum checkInReason, final boolean ignoreKillSwitch);

    public void syncSetReportingEnabled(final boolean enable);

    public boolean syncGetReportingEnabled();

    public int syncFetchAppOpenCountsForUid(long uid, long startTime, long endTime);

    public boolean syncCancelRequest(String requestId);

    public boolean syncCancelRequests(List<String> requestIds);

    public void onUsageAccessPermissionGranted(String displayName) throws RemoteException;
}
