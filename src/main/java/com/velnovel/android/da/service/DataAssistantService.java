/*
 * Hosts the data engine inside an Android service: onCreate initializes the engine and builds a
 * synchronous and an asynchronous binder, and onBind hands one out based on the intent's category.
 * The host methods give the engine and binders access to the context, the persistent store's
 * readiness, the subscriber id and plan alignment. registerRequest, unregisterRequest and
 * cancelRequest coordinate per-key work between threads. They share two tables and use
 * activeThreads as their single lock. requestImport copies a database and then starts ImportTask,
 * which shuts down the engine, replaces mdm.db, restarts the engine and reports through the
 * callback stored by setCallback.
 */
package com.velnovel.android.da.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponseTypeEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.FabricHelper;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.enums.PhoenixMigrationResult;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManager;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.legacy.LegacyImportHelper;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android service that hosts the DataEngine and hands out a synchronous or asynchronous binder by
 * intent category. It also coordinates per-key requests between threads and replaces the
 * database on import.
 */
public class DataAssistantService extends Service implements ServiceHost
{
    // Data members
    private final static String TAG = DataAssistantService.class.getSimpleName();
    private Context context;
    private AsyncService asyncService;
    private SyncService syncService;
    /**
     * Maps a job key to the thread currently registered for it. It is also the lock that guards
     * recentRequests.
     */
    private Hashtable<String, Thread> activeThreads;
    /**
     * Maps a job key to the time cancelRequest stamped it while no thread was registered. Stamps
     * older than 5000 ms are purged only inside cancelRequest.
     */
    private Hashtable<String, Long> recentRequests;
    private DataEngine engine;
    private static DataAssistantService instance;
    /**
     * Receives the import result. It is cleared once the result is delivered, or when an import is
     * rejected, so it must be set again before each import.
     */
    private ICallback callback;
    /**
     * Path from the last accepted requestImport; ImportTask uses it as the copy source and in the
     * response.
     */
    private String importPath;
    /**
     * Result of the legacy copy; ImportTask checks it to decide whether to copy the file over
     * mdm.db.
     */
    private PhoenixMigrationResult importState;
    /**
     * Static, so isServiceRunning can answer without an instance; true from the end of engine
     * startup until onDestroy begins.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);
    
    // Methods
    @Override
    public void onCreate()
    {
        final long bTime = System.currentTimeMillis(); 

        //Fabric -  Default fabric to initialize the crashlytics and stats reporting.
        FabricHelper.initCrashlytics(this);

        instance = this;
        super.onCreate();
        context = this;
        activeThreads = new Hashtable<String, Thread>();
        recentRequests = new Hashtable<String, Long>();
        
        final long bStartEngine = System.currentTimeMillis();
        this.engine = DataEngine.getInstance();
        // The handler is bound to the thread running onCreate, which is the main thread. It is
        // assigned before initialize so it is in place while initialization runs.
        this.engine.handler = new Handler();
        this.engine.initialize(this);
        // Set only after initialize returns, so isServiceRunning stays false while the engine is
        // starting.
        running.set(true);
        Log.format("<-- startEngine(%d ms)", System.currentTimeMillis() - bStartEngine);
        this.asyncService = new AsyncService(this);
        this.syncService = new SyncService(this);

        //Fabric - Sets custom keys for crash case data.
        final Handler handler = new Handler();
        // Posting defers reading the store until after onCreate returns, keeping it off the
        // startup path; the guid falls back to "-1" when none is stored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final long bTime = System.currentTimeMillis();
                FabricHelper.setCrashlyticsProperty("guid", engine.getPersistentStoreManager().fetchPersistentContextAsString("guid", "-1"));
                FabricHelper.setCrashlyticsProperty("Locale", Locale.getDefault().toString());
                Log.format("<-- setCrashlyticsCustomKeys(%d ms)", System.currentTimeMillis() - bTime);
            }
        });

        Log.format("<-- onCreate(%d ms)", System.currentTimeMillis() - bTime);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
    	{
    		StringBuilder sb = new StringBuilder();
    		sb.append("--> onBind(").append(intent.getAction()).append(")");
    	}
    	
        // Categories are matched case-insensitively and the first match in iteration order wins.
        // With no categories, or none that match, null is returned and the client gets no binder.
        Set<String> categories = intent.getCategories();
        
        if(categories != null)
        {
        	for(String cat: categories)
            {
            	if(cat.compareToIgnoreCase("android.intent.category.mdm_synchronous") == 0)            
            		return syncService;
            	if(cat.compareToIgnoreCase("android.intent.category.mdm_asynchronous") == 0)  
            		return asyncService;
            }
        }
        
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        // Cleared before shutdown so isServiceRunning reports stopped while the engine is still
        // shutting down.
        running.set(false);
        // After this, getEngine returns null, and methods that dereference engine must not be
        // called.
        engine.shutdown();
        engine = null;
        asyncService = null;
        syncService = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final long bTime = System.currentTimeMillis();
        Log.format("--> onStartCommand(%s, %d, %d)", intent != null ? intent.getAction() : "null", flags, startId);
        super.onStartCommand(intent, flags, startId);
        Log.format("<-- onStartCommand(%d ms)", System.currentTimeMillis() - bTime);
        // START_STICKY has the system recreate the service after it is killed, and the intent may
        // then be null, which is why the log above checks for null.
        return Service.START_STICKY;
    }
    
    @Override
    public final Context getContext()
    {
        return this.context;
    }
    
    @Override
    public final IEngine getEngine()
    {
        return this.engine;
    }
    
    public static boolean start(Context context)
    {
        try
        {
            final String packageId = context.getPackageName();
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageId, PackageManager.GET_META_DATA);
            
            // Without application meta-data nothing is started; a missing package name is only
            // logged.
            if (appInfo != null && appInfo.metaData != null)
            {
                final String apiKey = appInfo.metaData.getString("com.velnovel.android.da.ApiKey");
                Log.w(TAG, Log.format("Starting service with key [%s]", apiKey));
                final Intent intent = new Intent(context, DataAssistantService.class);
                
                // extra_from_gui is true only when the caller passed its Application object rather
                // than an activity or other context.
                if (context instanceof Application)
                    intent.putExtra("extra_from_gui", true);
                else
                    intent.putExtra("extra_from_gui", false);
                
                // The manifest API key travels to onStartCommand as the intent's action.
                intent.setAction(apiKey);
                context.startService(intent);
            }
        }
        catch (PackageManager.NameNotFoundException E)
        {
            Log.e(TAG, Log.format("Error [%s]", E.getMessage()));
        }
        
        // Returns false on every path; the outcome shows only in whether the service starts.
        return false;
    }
    
    @Override
    public final String getPersistentStoreName()
    {
        return "mdm.db";
    }

    @Override
    public final String getSubscriberId()
    {
        // "-1" is returned when the engine, the network monitor or its subscriber is missing, so
        // callers never receive null.
        if (this.engine != null)
        {
            final NetworkContextMonitor ncm = (NetworkContextMonitor) this.engine.getMonitor(MonitorType.NetworkContextMonitor);
            
            if (ncm != null)
            {
                final MobileSubscriber ms = ncm.mobileSubscriber;
                
                if (ms != null)
                {
                    return ms.getHashedIMSI();
                }
            }
        }
        
        return "-1";
    }
    
    @Override
    public final boolean isMobileDataEnabledOrConnected()
    {
        NetworkContextMonitor NCM = (NetworkContextMonitor) this.engine.getMonitor(MonitorType.NetworkContextMonitor);
        
        // True when either mobile data is switched on or the network context reports a connection.
        if (NCM.isMobileDataEnabled() || NCM.networkContextState.connected)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public final boolean waitForPersistentStoreReady(long timeout)
    {
        // Blocks for up to timeout; isDatabaseReady below waits zero ms on its own event, so it
        // only polls.
        return this.engine.persistentStoreReadyEvent.waitOne(timeout);
    }
    
    @Override
    public final boolean isDatabaseReady()
    {
    	return this.engine.databaseReadyEvent.waitOne(0);
    }

    @Override
    public final void alignWifiPlans()
    {
        try
        {           
            SyncService sync_ref = syncService;
            // Alignment to a mobile plan happens only when the stored preference is exactly
            // "mobile"; the default "" selects the monthly cycle.
            final String CtxStringAlignTo = sync_ref.fetchPreference("wifi_alignment", "");
            final boolean ctxAlignToMobile = CtxStringAlignTo.equals("mobile") ? true : false;
            List<PlanConfig> planList = sync_ref.fetchAllPlans();
            
            // pick the primary active Mobile plan and keep only the Wifi plans in the list
            PlanConfig primaryMobilePlan = null;
            int planSize = planList.size();
            // Walking backwards lets planList.remove(idx) drop entries without shifting any index
            // that is still to be visited.
            for(int idx = planSize - 1; idx >= 0; --idx)
            {
                PlanConfig cur = planList.get(idx);
                final PlanModeTypeEnum curMode = cur.getPlanModeType();
                if(curMode != PlanModeTypeEnum.Wifi)
                {
                    if(cur.isActive())
                    {
                        // The first active non-Wifi plan visited (the highest index) is kept
                        // unless an active Mobile plan is visited later. For example, with active
                        // plans [0 Mobile, 1 other, 2 Mobile], index 2 is taken, 1 is skipped and
                        // 0 replaces it, so the lowest-index active Mobile plan wins.
                        if(primaryMobilePlan == null) 
                            primaryMobilePlan = cur;
                        else if(curMode == PlanModeTypeEnum.Mobile)
                            primaryMobilePlan = cur;
                    }
                    
                    planList.remove(idx);
                }
            }
            
            // if not aligning to a Mobile plan
            // - align the remaining Plans to the start of the current month
            final Date alignedBillDate;
            final IntervalTypeEnum alignedIntervalType;
            final int alignedIntervalCount;
            if(primaryMobilePlan == null || !ctxAlignToMobile)
            {
                alignedBillDate = TimeUtils.clampDateToIntervalBoundary(
                        new Date(), 
                        IntervalTypeEnum.Monthly, 
                        1,
                        null, 
                        BoundaryTypeEnum.StartBoundary
                        );
                
                alignedIntervalType = IntervalTypeEnum.Monthly;
                alignedIntervalCount = 1;
            }
            else
            {
                // The Wifi plans take on the mobile plan's full billing cycle: start date,
                // interval type and interval count.
                alignedBillDate = primaryMobilePlan.getStartDate();
                alignedIntervalType = primaryMobilePlan.getIntervalType();
                alignedIntervalCount = primaryMobilePlan.getIntervalCount();
            }
            
            for(PlanConfig cur : planList)
            {
                // Only plans whose cycle differs are written back, so a repeated alignWifiPlans makes no
                // further updatePlan calls.
                if(!alignedBillDate.equals(cur.getStartDate()) 
                        || alignedIntervalType != cur.getIntervalType()
                        || alignedIntervalCount != cur.getIntervalCount())
                {
                    cur.setStartDate(alignedBillDate);
                    cur.setIntervalType(alignedIntervalType);
                    cur.setIntervalCount(alignedIntervalCount);
                    sync_ref.updatePlan(cur);
                }
            }
        }
        catch (RemoteException e)
        {
            // A RemoteException stops the loop partway; plans already written through updatePlan
            // keep their new cycle.
            Log.e(TAG, "Caught the following exception:\n\n", e);
        }
    }

    @Override
    public final boolean requestImport(String databasePath)
    {
        boolean accepted = false;
        Log.format("--> requestImport(%s, %d", databasePath, 0L);
        LegacyImportHelper.getInstance();
        // Only PhoenixVersion and LegacyDatabaseReady lead to an import; any other result rejects
        // the request.
        importState = LegacyImportHelper.copyLegacyDatabase(this, databasePath);

        if (importState == PhoenixMigrationResult.PhoenixVersion || importState == PhoenixMigrationResult.LegacyDatabaseReady)
        {
            importPath = databasePath;
            // The import runs asynchronously, so true only means the task was started. Success or
            // failure arrives later through the callback.
            this.new ImportTask().execute(this);
            accepted = true;
        }
        else
        {
            callback = null;
        }
        
        Log.format("<-- requestImport(%s)", String.valueOf(accepted));
        
        return accepted;
    }

    /**
     * Returns true only when the current thread was registered under the key, and false when
     * cancelRequest stamped the key first. The caller should then end with unregisterRequest so
     * the entry does not outlive it.
     */
    @Override
    public final boolean registerRequest(String jobKey)
    {
        final boolean blacklisted;  
        Log.format("Thread %s --> %s", Thread.currentThread().getName(), jobKey);
        synchronized (activeThreads)
        {
            // Clears any interrupt left pending on this thread, so a later wait by the caller is
            // only cut short by a cancelRequest call for this key.
            Thread.interrupted();
            
            // A stamped key is refused without registering. The stamp is not removed here, so
            // repeated calls keep returning false until unregisterRequest, or a purge in
            // cancelRequest, clears it.
            if (isRecentlyRequested(jobKey))
            {
                blacklisted = false;
            }
            else
            {
                activeThreads.put(jobKey, Thread.currentThread());
                blacklisted = true;
            }
        }
        return blacklisted;
    }

    @Override
    public final void unregisterRequest(String jobKey)
    {
        Log.format("Thread %s <-- %s", Thread.currentThread().getName(), jobKey);
        // Both tables change under one lock, so a concurrent cancelRequest sees either the old
        // state or the new one, never half of each.
        synchronized (activeThreads)
        {
            // Drops both the registered thread and the recent stamp, so the next call for this
            // key starts fresh.
            activeThreads.remove(jobKey);
            recentRequests.remove(jobKey);
        }
    }   
    
    @Override
    public final boolean cancelRequest(String jobKey)
    {
        // A thread registered under the key is interrupted and true returned; otherwise the
        // key is stamped as recently requested, so a following registerRequest for it returns
        // false instead of registering.
        synchronized(activeThreads)
        {
            Thread thread = activeThreads.get(jobKey);
            if (thread == null)
            {
                synchronized (activeThreads)
                {
                    // Stamps older than five seconds are removed before the new one is added. For
                    // example, a stamp made at t=1000 ms is dropped by a cancel at t=7000 ms,
                    // because 1000 < 2000.
                    final long expire = System.currentTimeMillis() - 5000;
                    Iterator<Map.Entry<String, Long>> iter = recentRequests.entrySet().iterator();
                    while (iter.hasNext())
                    {
                        Map.Entry<String,Long> pair = iter.next();
                        if (pair.getValue() < expire)
                        {
                            iter.remove();
                        }
                    }
                }
                recentRequests.put(jobKey, System.currentTimeMillis());
                return false;
            }
            else
            {
                // Interrupting only sets the thread's flag and wakes blocking waits; the thread
                // stays registered until it calls unregisterRequest.
                thread.interrupt();
                return true;
            }
        }
    }

    private boolean isRecentlyRequested(String jobKey)
    {
        synchronized (activeThreads)
        {
            return recentRequests.containsKey(jobKey);
        }
    }
    
    @Override
    public final boolean isReportingEnabled()
    {
        PersistentStoreManager psm = PersistentStoreManager.getInstance();
        // The flag is stored as an int and any nonzero value enables reporting. If it is unset or
        // zero, an active shared plan enables reporting instead.
        boolean isReporterEnabled = psm.fetchPersistentContextAsInt("reporter_enabled", 0) != 0;
        if (!isReporterEnabled)
        {
            isReporterEnabled = SharedPlanManager.getInstance().getIsSharedPlanActive();
        }
        
        return isReporterEnabled;
    }
    
    public static final boolean isServiceRunning()
    {
        return running.get();
    }

    @Override
    public final ISyncService getSyncService()
    {
        return this.syncService;
    }

    /**
     * The preferences, the rollover source and the rollover data source are all served by the same
     * SyncService binder.
     */
    @Override
    public final ISyncService getPreferences()
    {
        return this.syncService;
    }

    @Override
    public final ISyncService getRolloverSource()
    {
        return this.syncService;
    }

    @Override
    public final ISyncService getRolloverDataSource()
    {
        return this.syncService;
    }

    @Override
    public final void setCallback(ICallback callback)
    {
        this.callback = callback;
    }
    
    /* ---------------------------------
     * Private Classes
     * --------------------------------- */
    private final class ImportTask extends AsyncTask<DataAssistantService, Void, Boolean>
    {
        private ImportTask()
        {
            // Nothing to do
        }

        @Override
        protected final Boolean doInBackground(DataAssistantService... params)
        {
            Boolean res = true;
            
            try
            {
                // AsyncTask worker threads start without a Looper, so one is prepared before the
                // engine calls below run on this thread.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                engine.shutdown();
                // The store's connection is closed, so no connection or write-ahead log of the old
                // database is left on the file that replaces it.
                PersistentStoreManager.getInstance().getHelper().close();
                final File dest = PersistentStoreHelper.getDatabaseFile(params[0], "mdm.db");
                // deleteDatabase removes the database file together with its journal and
                // write-ahead files, leaving the path empty for the copy.
                SQLiteDatabase.deleteDatabase(dest);
                
                // Only a PhoenixVersion import copies the file. In the LegacyDatabaseReady case
                // the engine is initialized on the deleted path.
                if (importState == PhoenixMigrationResult.PhoenixVersion)
                {
                    File src = new File(importPath);
                    Util.copyFile(src, dest);
                }
                
                try
                {
                    engine.initialize(params[0]);
                }
                catch (Exception initError)
                {
                    // The engine is brought back up on an empty database before the error is reported.
                    PersistentStoreManager.getInstance().getHelper().close();
                    SQLiteDatabase.deleteDatabase(dest);
                    engine.initialize(params[0]);
                    // The first initialization error is rethrown after recovery and caught below,
                    // so the task reports false.
                    throw initError;
                }
                
                // Remember that the database has just been imported
                SharedPreferences preferences = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("db.was.just.imported", true);
                // commit writes synchronously, which is acceptable here because this runs on the
                // worker thread.
                preferencesEditor.commit();
            }
            catch (Exception E)
            {
                Log.e(TAG, Log.format("Error [%s]", E.getMessage()));
                res = false;
            }
            
            // The result is delivered to onPostExecute on the main thread.
            return res;
        }

        @Override
        protected final void onPostExecute(Boolean result)
        {
            try
            {
                ImportExportResponse response = new ImportExportResponse(); 
                response.setType(ImportExportResponseTypeEnum.Import);
                response.setResult((Boolean) result);
                response.setPath(importPath);
                // If no callback was set, the resulting NullPointerException is caught and logged.
                // The finally block then clears callback, so each callback receives at most one
                // import response.
                callback.onImportedDatabase(response);
            }
            catch (Exception E)
            {
                Log.e(TAG, Log.format("Error [%s]", E.getMessage()));
            }
            finally
            {
                callback = null;
            }
        }
    }
}
