package com.velnovel.android.da.service;

import android.content.Context;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

/**
 * What the service providers rely on from their host: the context, the engine, device identity and
 * lifecycle state.
 */
public interface ServiceHost {
    Context getContext();

    boolean waitForPersistentStoreReady(long timeout);

    boolean requestImport(String databasePath);

    // ------------------------------------------------------------------------
    // ServiceHost interface
    // ------------------------------------------------------------------------

    /**
     * Retrieves a reference to the {@link IEngine}.
     *
     * @return a reference to the {@link IEngine}
     */
    IEngine getEngine();

    boolean registerRequest(String jobKey);

    /**
     * The file name of the engine's database ("mdm.db").
     */
    String getPersistentStoreName();

    void unregisterRequest(String jobKey);

    /**
     * DefaultPlanConfigProvider looks up the mobile subscriber by this token.
     */
    String getSubscriberId();

    boolean cancelRequest(String jobKey);

    boolean isMobileDataEnabledOrConnected();

    boolean isDatabaseReady();

    void alignWifiPlans();

    boolean isReportingEnabled();

    /**
     * Retrieves a reference to the {@link ISyncService}.
     *
     * @return a reference to the {@link ISyncService}
     */
    ISyncService getSyncService();

    /**
     * Same service as {@link #getSyncService()}, under the names its readers use.
     */
    ISyncService getPreferences();

    ISyncService getRolloverSource();

    ISyncService getRolloverDataSource();

    /**
     * The callback that the next database import answers through.
     */
    void setCallback(ICallback callback);

}
