/*
 * Checks the database connection through the application's bound sync and async services.
 * isDatabaseReachable gates on permissions and AsyncHandler's pause flag, tries the synchronous
 * call, and on failure sends an async request whose answer goes to the shared Callback singleton.
 */
package com.velnovel.android.da.client.common.service;

import android.os.RemoteException;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.implementation.Callback;

public final class ServiceDatabaseConnectionChecker implements
        DatabaseConnectionChecker {

    @Override
    public boolean isDatabaseReachable() {
        boolean isDatabaseAvailable = false;

        // With permissions missing or the handler paused, neither request is made and false is
        // returned.
        if (DataAssistantApplication.hasPrimaryPermissions() && DataAssistantApplication.hasSecondaryPermissions() && !AsyncHandler.getInstance().getIsPaused()) {
            isDatabaseAvailable = checkDatabaseConnectionSync();
            if (!isDatabaseAvailable) {
                checkDatabaseConnectionAsync();
            }
        }
        return isDatabaseAvailable;
    }

    @Override
    public boolean checkDatabaseConnectionSync() {
        try {
            // Until both of the application's bindings connect the screens cannot make their calls;
            // each onServiceConnected checks the connection again.
            return DataAssistantApplication.isSyncServiceBound() && DataAssistantApplication.isAsyncServiceBound()
                    && DataAssistantApplication.getSyncService().checkDatabaseConnection();
        } catch (RemoteException remoteException) {
            // A remote failure counts as unreachable.
            return false;
        }
    }

    @Override
    public void checkDatabaseConnectionAsync() {
        try {
            // When the async service is not bound, no request is sent and no callback will arrive.
            if (DataAssistantApplication.isAsyncServiceBound()) {
                DataAssistantApplication.getAsyncService().checkDatabaseConnection(
                        Callback.getInstance());
            }
        } catch (RemoteException remoteException) {
        }
    }

}
