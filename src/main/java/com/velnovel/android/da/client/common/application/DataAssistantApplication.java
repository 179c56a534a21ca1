/*
 * Process-wide setup and engine connection management. onCreate starts crash reporting, the push
 * clients, the background service and Leanplum analytics, restores the saved theme, and builds the
 * two ServiceConnection objects that the lifecycle callbacks use later. The synchronous and
 * asynchronous engine interfaces live in static fields guarded by the class lock: the first
 * qualifying activity to resume binds each service and owns that binding until it pauses, while
 * the connection callbacks fill or clear the fields. A counter of started usage activities lets
 * the last one to stop re-arm the roaming warning preference when the device is not roaming.
 */
package com.velnovel.android.da.client.common.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Keep;

import com.push.client.PushClient;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.activity.BasePhoenixActivity;
import com.velnovel.android.da.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.da.client.common.data.TriggerConditions;
import com.velnovel.android.da.client.common.data.Theme;
import com.velnovel.android.da.client.common.interfaces.MarkerInterface;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigManager;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.implementation.EngineEventListener;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.common.utilities.FabricHelper;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.PermissionsHelper;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.DataAssistantService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class DataAssistantApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final byte[] pushAppId = {};
    public static final byte[] pushAppKey = {};
    private static final byte[] leanplumAppId = {};
    private static final byte[] emptyBytes = {};
    private static final byte[] leanplumAppKey = {};
    /**
     * Counts started UsageViewBaseActivity instances: incremented in onActivityStarted and
     * decremented in onActivityStopped for that type only, so other activities never change it.
     */
    private static AtomicInteger activeActivityCount = new AtomicInteger(0);
    /**
     * The activity whose bindService call holds the async binding, or null when none does;
     * onActivityResumed binds only while this is null, and onActivityPaused unbinds only through
     * this activity.
     */
    private static Activity asyncActivity;
    /**
     * Written under the class lock by the connection callbacks and the setters, but read without
     * it by isAsyncServiceBound.
     */
    static IAsyncService asyncService;
    private static ServiceConnection asyncConnection;
    /**
     * Built on the first bind attempt in onActivityResumed and reused for every later bind.
     */
    private static Intent asyncIntent;
    /**
     * Set in onCreate only after the analytics setup, so getInstance and the permission checks
     * that use it see null until then.
     */
    private static DataAssistantApplication instance;
    private static Activity syncActivity;
    static ISyncService syncService;
    private static ServiceConnection syncConnection;
    private static Intent syncIntent;
    public boolean isDebugMode;
    public boolean isInitialized;
    public boolean isRegistered;
    public Theme theme;
    public boolean gaAlertsState;
    public boolean gaMobilePlanState;
    public boolean gaSharedPlanState;

    /**
     * Runtime permissions the engine needs before the client talks to it: the phone state, and the
     * call log and messages its telephony collector reads.
     */
    private static final String[] primaryPermissions = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] secondaryPermissions = {Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS};

    @Override
    public void onCreate() {
        super.onCreate();

        FabricHelper.initCrashlytics(this);

        PushClient.initialize();
        PushClient.start(new PushClient.Config(this, "", "baidu", PushClient.ScenarioType.E_UM_NORMAL));
        PushClient.enableSessionTracking();
        PushClient.enableEventTracking();

        getDataManager();

        DataAssistantService.start(this);

        //Setup Leanplum
        ApiProvider.getInstance().getDatabaseManager().clearAll(getApplicationContext());
        // Read after clearAll on the same database manager. An empty value starts Leanplum with no
        // user id; any other value is passed to Leanplum.start as the user id.
        final String pritvateAppPac = ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
        Leanplum.setApplicationContext(this);
        LeanplumActivityHelper.enableLifecycleCallbacks(this);
        Leanplum.setApiConnectionSettings("analytics-gateway.example", "api", true);

        Leanplum.setAppIdForProductionMode(Util.xOrString(leanplumAppId), Util.xOrString(leanplumAppKey));
        Leanplum.setNetworkTimeout(5, 5);

        if (pritvateAppPac.isEmpty()) {
            Leanplum.start(this);
        } else {
            Leanplum.start(this, pritvateAppPac);
        }

        // Store this statically
        DataAssistantApplication.instance = this;

        // Initialise theme based on ThemeIndex stored in preferences.
        int themeIndex = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).getInt("ThemeIndex", 0);
        // Clamps the stored index into range before indexing: with, say, 3 themes a stored 7
        // becomes min(7, 2) = 2 and a stored -1 becomes max(-1, 0) = 0, so a stale preference
        // cannot throw ArrayIndexOutOfBoundsException.
        themeIndex = Math.min(themeIndex, Theme.values().length - 1);
        themeIndex = Math.max(themeIndex, 0);
        this.theme = Theme.values()[themeIndex];

        // Reset the data disabled message flag
        getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("data_disabled_msg_displayed", false).commit();

        // The connection objects these callbacks bind with are created below, still inside
        // Application.onCreate, which runs before any activity can resume.
        this.registerActivityLifecycleCallbacks(this);

        //Xiaomi push registration
        MiPushClient.registerPush(this, Util.xOrString(pushAppId), Util.xOrString(pushAppKey));

        // Sets the sync service under the class lock, then registers the shared engine event
        // listener on it; a RemoteException there is only logged and the connection is kept.
        syncConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (DataAssistantApplication.class) {
                    DataAssistantApplication.syncService = ISyncService.Stub.asInterface(service);
                }
                try {
                    // asInterface returns null for a null binder, hence the bound check before
                    // use.
                    if (DataAssistantApplication.isSyncServiceBound()) {
                        DataAssistantApplication.syncService.registerEventListener(EngineEventListener.getInstance());
                    }
                } catch (RemoteException e) {
                    Log.format("Error registering engine event listener [%s]", e.getMessage());
                }

                // Tells whichever activity AsyncHandler currently holds to re-check its engine
                // connection now that the binder is available; with no such activity nobody is
                // notified.
                IDataManagerServiceActivity activity = AsyncHandler.getInstance().getActivity();
                if (activity != null) {
                    activity.checkIsConnectedToEngine();
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Called when the service process goes away, not on unbindService, so after an
                // unbind in onActivityPaused the field keeps the last binder until a new
                // connection replaces it.
                synchronized (DataAssistantApplication.class) {
                    DataAssistantApplication.syncService = null;
                }
            }
        };

        // Mirrors syncConnection for the async interface, but registers no event listener; that
        // listener goes only on the sync service.
        asyncConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (DataAssistantApplication.class) {
                    DataAssistantApplication.asyncService = IAsyncService.Stub.asInterface(service);
                }

                IDataManagerServiceActivity activity = AsyncHandler.getInstance().getActivity();
                if (activity != null) {
                    activity.checkIsConnectedToEngine();
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                synchronized (DataAssistantApplication.class) {
                    DataAssistantApplication.asyncService = null;
                }
            }
        };
    }

    public static DataAssistantApplication getInstance() {
        return DataAssistantApplication.instance;
    }

    public static boolean isSyncServiceBound() {
        // Reads the field without the class lock, unlike getSyncService.
        return DataAssistantApplication.syncService != null;
    }

    public static boolean isAsyncServiceBound() {
        return DataAssistantApplication.asyncService != null;
    }

    public final synchronized MarkerInterface getDataManager() {
        return null;
    }

    public static synchronized ISyncService getSyncService() {
        return DataAssistantApplication.syncService;
    }

    /**
     * getService and e both return getSyncService's result, the same static field.
     */
    public static ISyncService getService() {
        return getSyncService();
    }

    public static ISyncService e() {
        return getSyncService();
    }

    /**
     * 1 while the engine is bound and its database answers, otherwise 0.
     */
    public static int getEngineState() {
        try {
            ISyncService service = getSyncService();
            // A RemoteException from the database check is reported as 0, like an unbound engine,
            // so callers see only 0 or 1.
            return service != null && service.checkDatabaseConnection() ? 1 : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static boolean hasPrimaryPermissions() {
        // True when PermissionsHelper reports nothing left to request, e.g. READ_PHONE_STATE
        // already granted gives an empty array and true. Uses instance, so it expects onCreate to
        // have run.
        return PermissionsHelper.getPermissionsToRequest(instance, primaryPermissions).length == 0;
    }

    public static boolean hasSecondaryPermissions() {
        // Same check for the call log and SMS pair; any non-empty result, even one missing
        // permission, gives false.
        return PermissionsHelper.getPermissionsToRequest(instance, secondaryPermissions).length == 0;
    }

    @Keep
    public static synchronized void setSyncService(ISyncService pySyncService) {
        DataAssistantApplication.syncService = pySyncService;
    }

    public static synchronized IAsyncService getAsyncService() {
        return DataAssistantApplication.asyncService;
    }

    @Keep
    public static synchronized void setASyncService(IAsyncService pAsyncService) {
        DataAssistantApplication.asyncService = pAsyncService;
    }

    public static int getActiveActivityCount() {
        return activeActivityCount.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only usage activities are forwarded or counted; other activities pass through untouched.
        if (activity instanceof UsageViewBaseActivity) {
            String debugCommandsAction = IntentTypeEnum.DebugCommands.getAction();
            Intent activityIntent = activity.getIntent();
            // An activity started with the DebugCommands action has its extras rebroadcast under
            // that action; setPackage limits delivery to receivers in this app.
            if (activityIntent != null && debugCommandsAction.equals(activityIntent.getAction())) {
                Intent debugCommandsIntent = new Intent(debugCommandsAction);
                debugCommandsIntent.setPackage(getPackageName());
                debugCommandsIntent.putExtras(activityIntent.getExtras());
                sendBroadcast(debugCommandsIntent);
            }

            activeActivityCount.incrementAndGet();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.format("--> onActivityResumed(%s)", activity.getLocalClassName());

        // Only usage activities and BasePhoenixActivity subclasses bind the engine services.
        if (!(activity instanceof UsageViewBaseActivity)
                && !(activity instanceof BasePhoenixActivity)) {
            return;
        }

        synchronized (DataAssistantApplication.class) {
            // Binds only when no activity holds the sync binding. The intent targets this package,
            // with the interface name as action and the synchronous category.
            if (DataAssistantApplication.syncActivity == null) {
                if (DataAssistantApplication.syncIntent == null) {
                    DataAssistantApplication.syncIntent = new Intent();
                    DataAssistantApplication.syncIntent.setAction(ISyncService.class.getName());
                    DataAssistantApplication.syncIntent.setPackage(activity.getPackageName());
                    DataAssistantApplication.syncIntent.addCategory(
                            "android.intent.category.mdm_synchronous");
                }

                // Binding goes through the activity rather than the application context, so the
                // activity is recorded in order to unbind later. If bindService returns false,
                // syncActivity stays null and the next qualifying resume tries again.
                if (activity.bindService(
                        DataAssistantApplication.syncIntent,
                        DataAssistantApplication.syncConnection,
                        BIND_AUTO_CREATE)) {
                    DataAssistantApplication.syncActivity = activity;
                } else {
                    Log.w("MyDataManagerApp", "Failed to bind to ISyncService");
                }
            }
        }

        synchronized (DataAssistantApplication.class) {
            // Same scheme for the async service, tracked separately so one binding can succeed
            // while the other fails.
            if (DataAssistantApplication.asyncActivity == null) {
                if (DataAssistantApplication.asyncIntent == null) {
                    DataAssistantApplication.asyncIntent = new Intent();
                    DataAssistantApplication.asyncIntent.setAction(IAsyncService.class.getName());
                    DataAssistantApplication.asyncIntent.setPackage(activity.getPackageName());
                    DataAssistantApplication.asyncIntent.addCategory(
                            "android.intent.category.mdm_asynchronous");
                }

                if (activity.bindService(
                        DataAssistantApplication.asyncIntent,
                        DataAssistantApplication.asyncConnection,
                        BIND_AUTO_CREATE)) {
                    DataAssistantApplication.asyncActivity = activity;
                } else {
                    Log.w("MyDataManagerApp", "Failed to bind to IAsyncService");
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.format("--> onActivityPaused(%s)", activity.getLocalClassName());

        // Only the holding activity unbinds, and the holder is then cleared so the next qualifying
        // activity to resume binds again. Android pauses the outgoing activity before the incoming
        // one resumes, so on a switch the unbind comes first and the new activity takes the
        // binding over.
        if (activity == DataAssistantApplication.syncActivity) {
            DataAssistantApplication.syncActivity
                    .unbindService(DataAssistantApplication.syncConnection);
            DataAssistantApplication.syncActivity = null;
        }

        if (activity == DataAssistantApplication.asyncActivity) {
            DataAssistantApplication.asyncActivity
                    .unbindService(DataAssistantApplication.asyncConnection);
            DataAssistantApplication.asyncActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {


        // The && short-circuits, so only usage activities decrement, matching the increment in
        // onActivityStarted. The rest runs only when the count reaches 0, e.g. two started usage
        // activities stop as 1 and then 0, and only the second stop continues.
        if (activity instanceof UsageViewBaseActivity
                && activeActivityCount.decrementAndGet() == 0) {
            UsageViewBaseActivity usageViewBaseActivity = (UsageViewBaseActivity) activity;

            ConnectivityManager connectivityManager = (ConnectivityManager) usageViewBaseActivity.getSystemService(CONNECTIVITY_SERVICE);
            // Stays false unless the active network is mobile and reports roaming, so Wi-Fi or no
            // network counts as not roaming.
            boolean isRoaming = false;
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isRoaming = networkInfo.isRoaming();
                }
            }

            // Only reset the display_roaming_warning preference key when we are not roaming
            if (isRoaming || usageViewBaseActivity.googleServicesSuppressed) {
                return;
            }

            if (usageViewBaseActivity.dataManager != null) {
                DataAssistantApplication application = DataAssistantApplication.instance;


                int ageOfInstallationBucket = TriggerConditions.TriggerCondition.ElapsedTimeSinceInstall.ordinal();
                long installTime = Util.getOriginalInstallTime(usageViewBaseActivity);
                String message = "Original install time: " + Long.toString(installTime);

                // If the install time value is less than 01/01/2010, then assume something is wrong
                // and log the UNKNOWN bucket message instead
                if (installTime < new java.util.Date(110, 0, 1).getTime()) {
                    message = "getBucketMessageString() returned BUCKET_UNKNOWN";
                    android.util.Log.w("GaCustomDimensions", message);
                } else {
                    long currentTime = new Date().getTime();
                    long daysSinceInstall = (currentTime - installTime) / 86400000;
                    message = "getBucketMessageString() app installed: " + Long.toString(daysSinceInstall) + "";
                }

                int planConfiguredBucket = TriggerConditions.TriggerCondition.PlanConfigured.ordinal();
                int alarmsConfiguredBucket = TriggerConditions.TriggerCondition.AlarmsConfigured.ordinal();
                int themeBucket = TriggerConditions.TriggerCondition.CurrentTheme.ordinal();

                String currentTheme = application.theme.name();
            }

            // Reached only when not roaming and googleServicesSuppressed is false; apply writes
            // asynchronously, unlike the commit in onCreate.
            SharedPreferences.Editor edit = usageViewBaseActivity.getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();

            edit.putBoolean("display_roaming_warning", true);
            edit.apply();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static void ensureInitialized() {
        // Initializes RemoteConfigManager only while it reports not initialized, so repeated calls
        // do nothing more.
        if (!RemoteConfigManager.isInitialized())
            RemoteConfigManager.initialize();
    }

    /**
     * Reports RemoteConfigManager's state, not the instance field isInitialized of the same name.
     */
    public static boolean isInitialized() {
        return RemoteConfigManager.isInitialized();
    }
}
