package com.velnovel.android.da.service.engine.persistentStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.enums.DatabaseImportStage;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.cache.CacheKey;
import com.velnovel.android.da.service.engine.persistentStore.trim.CollapseManager;
import com.velnovel.android.da.service.engine.persistentStore.trim.UsageTrimmer;
import com.velnovel.android.da.service.engine.persistentStore.legacy.LegacyImportHelper;

import java.io.File;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implementation of the PersistentStore.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore {
    /**
     * The field is volatile so that the double-checked locking in getInstance() publishes a fully
     * constructed instance.
     */
    private static volatile PersistentStoreManager instance;

    private IEngine engine;
    private PersistentStoreHelper helper;
    public Boolean enabled;

    /**
     * Adds a default plan of the given mode and roaming flag to the plans to create,
     * unless the existing plans already contain one.
     */
    static void addDefaultPlanConfigIfMissing(List<PlanConfig> existingPlans, List<PlanConfig> plansToCreate,
            MobileSubscriber subscriber, PlanModeTypeEnum planModeType, Date startDate, boolean isRoaming) {
        // A plan counts as present only when both the mode and the roaming flag match. In that
        // case nothing is added, so repeated calls add no duplicates.
        for (PlanConfig config : existingPlans) {
            if (config.getPlanModeType() == planModeType && config.getIsRoaming() == isRoaming) {
                return;
            }
        }
        PlanConfig config = new PlanConfig();
        config.setPlanModeType(planModeType);
        config.setSubscriber(subscriber);
        config.setUsageCategory(UsageCategoryEnum.Data);
        // A limit of 0 together with a zero adjustment and no adjustment date is the default unset
        // state for a new plan.
        config.setUsageLimit(0L);
        config.setUsageLimitAdjustment(0L);
        config.setUsageLimitAdjustmentDate(null);
        // A monthly, recurring interval of count 1 starts from startDate.
        config.setStartDate(startDate);
        config.setIntervalType(IntervalTypeEnum.Monthly);
        config.setIntervalCount(1);
        config.setIsRecurring(true);
        config.setIsRoaming(isRoaming);
        // Only Wifi plans start out as configured. Every other default plan is created
        // unconfigured, with a zero limit.
        config.setIsConfigured(planModeType == PlanModeTypeEnum.Wifi);
        plansToCreate.add(config);
    }

    private PersistentStoreManager() {}

    public static PersistentStoreManager getInstance() {
        // The unsynchronized check avoids locking once the instance exists. The second check stops
        // two threads from each creating one.
        if (instance == null) {
            synchronized (PersistentStoreManager.class) {
                if (instance == null) {
                    instance = new PersistentStoreManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(IEngine engine) {
        this.engine = engine;

        // engine and helper are set only here, so start() must run before any other method that
        // uses them.
        Context context = this.engine.getContext();
        String hostName = this.engine.getHostingService().getPersistentStoreName();
        this.engine.getHostingService();
        helper = new PersistentStoreHelper(context, hostName);
    }

    @Override
    public void stop() {
    }

    /**
     * Helper function to fetch the helper that holds the database connection
     * <p/>
     * <b>Do not use this function unless you need to access DAOs</b>
     *
     * @return The PersistentStoreHelper
     */
    @Override
    public PersistentStoreHelper getHelper() {
        return helper;
    }

    @Override
    public boolean dump(String dumpName, boolean compress) {
        // Dumps the helper's own database.
        return dump(null, dumpName, compress);
    }

    /**
     * Do not call this in onCreate as it is a blocking operation
     *
     * @param currentDatabase the current database that is in use
     * @param dumpName        dumped DB name
     * @param compress        whether the copy is compressed
     * @return true if the operation completes successfully
     */
    @Override
    public boolean dump(String currentDatabase, String dumpName, boolean compress) {
        boolean result = true;
        final PersistentStoreHelper helper = getHelper();
        Context context = engine.getContext();
        File dumpDirectory = new File(Environment.getExternalStorageDirectory() + "/mdm/backup");
        // The return value of mkdirs is not checked. If the directory is missing, the copy below
        // reports the failure through result.
        dumpDirectory.mkdirs();

        File backupFile = new File(dumpDirectory, dumpName);
        // A null name means the database currently in use by the helper.
        if (currentDatabase == null) {
            currentDatabase = helper.databaseName;
        }
        File databaseFile = PersistentStoreHelper.getDatabaseFile(context, currentDatabase);


        if (compress) {
            result = Util.copyFileCompressed(databaseFile, backupFile);
        } else {
            result = Util.copyFile(databaseFile, backupFile);
        }

        Log.format("<-- dump(%s)", String.valueOf(result));
        return result;
    }


    /**
     * method that is called for import
     *
     * @return enum indicating status of success/failure
     */
    @Override
    public DatabaseImportStage synchronouslyImportLegacyDatabase() {
        return LegacyImportHelper.getInstance().synchronousImport2(engine.getContext());
    }

    /**
     * method that is called for import
     *
     */
    @Override
    public void asynchronouslyImportLegacyDatabase() {
        // Runs the import in the background and returns at once. The synchronous variant blocks
        // until the import finishes.
        LegacyImportHelper.getInstance().new LegacyImportTask().execute(engine.getContext());
    }

    @Override
    public void registerListener(StoreListener listener) {
        getHelper().listeners.addListener(listener);
    }

    @Override
    public void unregisterListener(StoreListener listener) {
        getHelper().listeners.removeListener(listener);
    }

    @Override
    public void processHourRollover() {
        PersistentStoreHelper helper = getHelper();
        long currentTimeMillis = System.currentTimeMillis();
        Log.format("--> pruneCaches(%d)", currentTimeMillis);

        // Drop every cache entry that is no longer valid at the current time
        synchronized (helper.caches) {
            Iterator iterator = helper.caches.entrySet().iterator();
            while (iterator.hasNext()) {
                CacheKey key = (CacheKey) ((Map.Entry) iterator.next()).getKey();
                if (!key.isValid(currentTimeMillis)) {
                    Log.format("Removing [%s]", key.name);
                    // Removing through the iterator is what allows deletion during the loop
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * @see IPersistentStore#importDataFromCsv(String)
     */
    @Override
    public void importDataFromCsv(String csvFilePath) {
        // not implemented
    }

    /**
     * Starts an async incremental upgrade of the database
     *
     * @param persistanceSchemeVersion the current schema version
     */
    @Override
    public void asynchronouslyUpgradeDatabase(int persistanceSchemeVersion) {
        final UpgradeHelper helper = UpgradeHelper.getInstance();
        final PersistentStoreHelper persistentStoreHelper = getHelper();
        Log.format("--> performAsyncIncrementalUpdate([%d])", persistanceSchemeVersion);
        // Only schema versions 69 through 72 start an upgrade task. Any other value is only
        // logged.
        if ((persistanceSchemeVersion > 68) && (persistanceSchemeVersion <= 72)) {
            helper.new UpgradeTask().execute(persistentStoreHelper);
        } else {
            Log.format("Unexpected version [%d]", persistanceSchemeVersion);
        }
    }

    /**
     * collapses the database in an async task unless trimming is already running
     */
    @Override
    public void tryPerformAsyncTrimming() {
        final CollapseManager trimmer = CollapseManager.getInstance();
        Log.format("--> performAsyncCollapsing");
        // No collapse task starts while UsageTrimmer reports that trimming is running.
        if (!UsageTrimmer.isTrimming()) {
            trimmer.new CollapseTask().execute(this);
        }

    }

    /**
     * called to make sure we stop the trimming
     */
    @Override
    public void shouldStopIfCollapsing() {
        CollapseManager.getInstance();
        CollapseManager.requestStopTrimming();
    }

    /**
     * method initializes the guid for the persistent store and sets the intial value
     */
    @Override
    public void initGuid(Context context) {
        // A guid is built only when none is stored, so a stored guid is never replaced by this
        // method.
        String fetchedGuid = fetchPersistentContextAsString("guid", "");
        if (fetchedGuid.isEmpty()) {
            // construct the guid
            StringBuilder guidBuilder = new StringBuilder();

            // append in the android id
            String androidId = Util.getAndroidId(context);
            if (androidId == null) {
                guidBuilder.append("");
            } else {
                guidBuilder.append(androidId);
            }

            // ensure 16 chars wide with right justify 0 pad
            while (guidBuilder.length() < 16) {
                guidBuilder.insert(0, "0");
            }

            // setup the second part of the guid
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
            numberFormat.setGroupingUsed(false);
            // With grouping off and 16 minimum digits, a 13-digit epoch such as 1400000000000 is
            // formatted as "0001400000000000". Locale.ENGLISH keeps the digits ASCII whatever the
            // device locale is.
            numberFormat.setMinimumIntegerDigits(16);

            // append in epoch
            String formattedLong = numberFormat.format(System.currentTimeMillis());

            if (formattedLong == null) {
                formattedLong = "";
            }

            // ensure 16 chars wide with left justify 0 pad
            while (formattedLong.length() < 16) {
                formattedLong = "0" + formattedLong;
            }

            // The guid is the padded device id followed by the 16-digit creation time.
            guidBuilder.append(formattedLong);
            String guid = guidBuilder.toString();
            if (guid == null || guid.isEmpty()) {
                guid = "U/A";
            }

            updatePersistentContext("guid", guid);
        }
    }

    /**
     * updates bucket for reporting (to determine if data should be sent or not)
     */
    @Override
    public void initUserBucket() {
        // md5 hash the guid
        String guidHash = Util.md5(fetchPersistentContextAsString("guid", ""));

        // set the bucket value
        int finalBucket = 0;
        // An empty hash, or one shorter than 8 characters, leaves the bucket at 0.
        if (StringUtil.isNotEmpty(guidHash) && guidHash.length() >= 8) {
            // grab the last 8 characters
            String subString = guidHash.substring(guidHash.length() - 8);

            // 8 hex characters fit into a long
            long guidLong = Long.parseLong(subString, 16);
            long guidBucket = guidLong % 100;
            finalBucket = (int) guidBucket;
        }

        // persist the bucket
        updatePersistentContext("reporting_bucket", String.valueOf(finalBucket));
    }

    @Override
    public boolean createMobileNetwork(MobileNetwork mobileNetwork) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getMobileNetworkDao().create(mobileNetwork);
            // Success requires exactly one affected row. Zero rows, or an SQLException, gives
            // false.
            success = (result == 1);

            Log.format("<--> createMobileNetwork(%s)", mobileNetwork.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> createMobileNetwork(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public boolean updateMobileNetwork(MobileNetwork mobileNetwork) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getMobileNetworkDao().update(mobileNetwork);

            // Zero rows updated, for example because of an unknown id, counts as failure.
            success = (result == 1);
            Log.format("<--> updateMobileNetwork(%s)", mobileNetwork.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> updateMobileNetwork(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public MobileNetwork fetchMobileNetworkByMccMnc(String mcc, String mnc) {
        MobileNetwork retVal = null;

        try {
            PersistentStoreHelper helper = getHelper();
            QueryBuilder<MobileNetwork, Integer> query = helper.getMobileNetworkDao().queryBuilder();
            Where<MobileNetwork, Integer> where = query.where();

            where.and(
                    where.eq("mcc", mcc),
                    where.eq("mnc", mnc)
            );

            // Returns the first matching network, or null when none matches or the query fails.
            retVal = query.queryForFirst();

            Log.format("<--> fetchMobileNetwork(%s,%s => [%s])", mcc, mnc, retVal == null ? "null" : retVal.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchMobileNetwork(error [%s])", e.getMessage()));
        }

        return retVal;
    }

    @Override
    public List<MobileNetwork> fetchAllMobileNetworks() {
        // On SQLException the empty list is returned instead of null.
        List<MobileNetwork> retVal = new ArrayList<MobileNetwork>();

        try {
            PersistentStoreHelper helper = getHelper();
            retVal = helper.getMobileNetworkDao().queryForAll();

            Log.format("<--> fetchAllMobileNetworks(=> [%d])", retVal.size());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAllMobileNetworks(error [%s])", e.getMessage()));
        }

        return retVal;
    }

    @Override
    public String trimDatabase(long triggerTime, long expectedRolloverEpoch) {
        String extractPath = "";

        //////////////////////////////////////////////////////////////////////
        // Extract database from device to local file.
        //////////////////////////////////////////////////////////////////////
        File extractFile = extractDatabase(triggerTime, expectedRolloverEpoch);

        // An empty string tells the caller that no compressed extract is available.
        if (extractFile == null) {
            extractPath = "";
        } else {
            // The compressed extract always has the same name, so each call overwrites the one
            // before.
            File extractFileCompressed = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/extract.db.zlib");
            boolean extractRet = Util.copyFileCompressed(extractFile, extractFileCompressed);
            if (extractRet) {
                extractPath = extractFileCompressed.getAbsolutePath();
            } else {
                Log.format("    [%s] does not exist", extractFileCompressed.getAbsolutePath());
                extractPath = "";
            }

            // Remove all extract files from device.
            if (extractFile.exists()) {
                File journalFile = new File(extractFile.getAbsolutePath() + "-journal");
                if (journalFile.exists()) {
                    journalFile.delete();
                }
                extractFile.delete();
            }
        }

        return extractPath;
    }

    private static File extractDatabase(long startTime, long endTime) {
        File retval = null;
        SQLiteDatabase db = null;

        // Both times go into the file name, so extracts for different ranges never share a file.
        // The same pair of times overwrites the earlier extract.
        String extractName = "database_extract_" + startTime + "_" + endTime + ".db";
        if (!PersistentStoreManager.getInstance().dump(extractName, false)) {
            return retval;
        }
        try {
            // Open extract DB to edit.
            Log.format("Opening original database file [%s]", extractName);
            // This path has to match the directory dump() writes to, external storage plus
            // /mdm/backup, or the database opened here is not the copy just made.
            retval = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/" + extractName);
            db = SQLiteDatabase.openDatabase(retval.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // If any DROP fails, for example because a table is absent, the remaining statements
            // are skipped and the exception is only logged. The file is still returned, so the
            // caller may get an extract that was never trimmed.
            db.execSQL("DROP TABLE upgrade_mapping");
            db.execSQL("DROP TABLE triggered_alert");
            db.execSQL("DROP TABLE carrier");

            // Remove usage outside of the requested range from DB.
            db.execSQL("DELETE FROM usage WHERE timestamp < " + startTime + " OR timestamp > " + endTime);
        } catch (Exception e) {
            Log.e("PersistentStoreManager", Log.format("    Failed to open database. Error [%s]", e.getMessage()));
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return retval;
    }

    @Override
    public boolean createMobileSubscriber(final MobileSubscriber mobileSubscriber, final boolean boolParam) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            // Creating the subscriber and the optional plan fetch share one transaction. An
            // exception thrown in call() rolls back the insert and leaves success false.
            success = TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            PersistentStoreHelper helper = getHelper();
                            helper.getMobileSubscriberDao().create(mobileSubscriber);

                            if (boolParam) {
                                fetchPlansForMobileSubscriber(mobileSubscriber);
                            }

                            // Returns true whenever create() did not throw. The affected row count
                            // is not looked at here.
                            return true;
                        }
                    }
            );
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> createMobileSubscriber(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public boolean updateMobileSubscriber(MobileSubscriber mobileSubscriber) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getMobileSubscriberDao().update(mobileSubscriber);

            success = (result == 1);
            Log.format("<--> updateMobileSubscriber(%s)", mobileSubscriber.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> updateMobileSubscriber(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public List<MobileSubscriber> fetchAllMobileSubscribers() {
        List<MobileSubscriber> result = new ArrayList<MobileSubscriber>();

        try {
            PersistentStoreHelper helper = getHelper();
            result = helper.getMobileSubscriberDao().queryForAll();

            Log.format("<--> fetchAllMobileSubscribers(=> [%d])", result.size());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAllMobileSubscribers(error [%s])", e.getMessage()));
        }
        return result;
    }

    @Override
    public long countPlansForMobileSubscriber(MobileSubscriber mobileSubscriber) {
        long result = 0;

        try {
            PersistentStoreHelper helper = getHelper();
            Dao<PlanConfig, Integer> dao = helper.getPlanConfigDao();
            Where<PlanConfig, Integer> where = dao.queryBuilder().where();
            where.eq("mobile_subscriber_id", mobileSubscriber.getId());
            // Stays 0 when the count query throws.
            result = where.countOf();

            Log.format("<--> countPlansForMobileSubscriber(%d => [%d])", mobileSubscriber.getId(), result);
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> countPlansForMobileSubscriber(error [%s])", e.getMessage()));
        }
        return result;
    }

    @Override
    public MobileSubscriber fetchMobileSubscriber(String hashedImsi) {
        MobileSubscriber result = null;

        try {
            PersistentStoreHelper helper = getHelper();
            QueryBuilder<MobileSubscriber, Integer> builder = helper.getMobileSubscriberDao().queryBuilder();
            builder.where().eq("hashed_imsi", hashedImsi);
            // Returns null both when no subscriber has this hashed IMSI and when the query throws.
            result = builder.queryForFirst();

            Log.format("<--> fetchMobileSubscriber(%s => [%s])", hashedImsi, result == null ? "null" : result.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchMobileSubscriber(error [%s])", e.getMessage()));
        }

        return result;
    }

    @Override
    public boolean createPlanConfig(PlanConfig planConfig) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getPlanConfigDao().create(planConfig);
            success = (result == 1);

            Log.format("<--> createPlanConfig(%s)", planConfig.toString());
            // Plan caches are invalidated only when create() did not throw.
            helper.invalidatePlanCaches(planConfig);
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> createPlanConfig(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public boolean updatePlanConfig(PlanConfig planConfig) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getPlanConfigDao().update(planConfig);
            success = (result == 1);

            Log.format("<--> updatePlanConfig(%s)", planConfig.toString());
            // An update clears the rollover cache and all helper caches, not only the plan caches.
            // A create only invalidates the plan caches.
            DataRolloverUtil.clearCache();
            helper.clearCaches();
            helper.invalidatePlanCaches(planConfig);
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> updatePlanConfig(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public List<PlanConfig> fetchAllPlans() {
        List<PlanConfig> result = new ArrayList<PlanConfig>();

        try {
            PersistentStoreHelper helper = getHelper();
            result = helper.getPlanConfigDao().queryForAll();

            Log.format("<--> fetchAllPlans(=> [%d])", result.size());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAllPlans(error [%s])", e.getMessage()));
        }

        return result;
    }

    @Override
    public List<PlanConfig> fetchPlansForMobileSubscriber(MobileSubscriber mobileSubscriber) {
        class FetchPlansTask implements Callable<List<PlanConfig>> {

            private MobileSubscriber mobileSubscriber;

            public FetchPlansTask(MobileSubscriber mobileSubscriber) {
                this.mobileSubscriber = mobileSubscriber;
            }

            @Override
            public List<PlanConfig> call()
                    throws SQLException {

                // Fetch all PlanConfigurations for the current subscriber
                PersistentStoreHelper helper = getHelper();
                QueryBuilder<PlanConfig, Integer> criteria = helper.getPlanConfigDao().queryBuilder();
                criteria.where().eq("mobile_subscriber_id", mobileSubscriber.getId());
                // Plans come back sorted by plan_mode in ascending order.
                criteria.orderBy("plan_mode", true);

                // Pull in alert rules.
                QueryBuilder<AlertRule, Integer> alertRuleQuery = helper.getAlertRuleDao().queryBuilder();
                // A left join keeps plans that have no alert rule in the result.
                criteria.leftJoin(alertRuleQuery);

                // Invoke the query
                PreparedQuery<PlanConfig> prepareQuery = criteria.prepare();
                List<PlanConfig> plans = helper.getPlanConfigDao().query(prepareQuery);

                return plans;
            }
        }

        List<PlanConfig> result = new ArrayList<PlanConfig>();

        try {
            PersistentStoreHelper helper = getHelper();
            FetchPlansTask task = new FetchPlansTask(mobileSubscriber);
            // On SQLException an empty list is returned, so callers cannot tell "no plans" from a
            // failure.
            result = TransactionManager.callInTransaction(helper.getConnectionSource(), task);
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchPlansForMobileSubscriber(error [%s])", e.getMessage()));
        }

        return result;
    }

    @Override
    public boolean checkForPlanConfigExistence(PlanConfig planConfig) {
        PlanConfig result = null;

        try {
            PersistentStoreHelper helper = getHelper();

            QueryBuilder<PlanConfig, Integer> builder = helper.getPlanConfigDao().queryBuilder();
            Where<PlanConfig, Integer> where = builder.where();
            where.eq("id", planConfig.getId());
            result = builder.queryForFirst();

            Log.format("<--> checkForPlanConfigExistence(%d => [%s])", planConfig.getId(), String.valueOf(result != null));
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> checkForPlanConfigExistence(error [%s])", e.getMessage()));
        }

        return (result != null);
    }

    @Override
    public boolean createAlertRule(AlertRule alertRule) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getAlertRuleDao().create(alertRule);
            success = (result == 1);

            Log.format("<--> createAlertRule(%s)", alertRule.toString());
            helper.invalidateAlertRuleCaches(alertRule);
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> createAlertRule(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public boolean updateAlertRule(AlertRule alertRule) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            int result = helper.getAlertRuleDao().update(alertRule);
            success = (result == 1);

            Log.format("<--> updateAlertRule(%s)", alertRule.toString());
            helper.invalidateAlertRuleCaches(alertRule);
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> updateAlertRule(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public boolean deleteAlertRule(final AlertRule alertRule) {
        boolean success = false;

        try {
            PersistentStoreHelper helper = getHelper();
            success = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    PersistentStoreHelper helper = getHelper();

                    // Delete triggered alerts
                    DeleteBuilder<TriggeredAlert, Integer> deleteBuilder = helper.getTriggeredAlertDao().deleteBuilder();
                    // Matches triggered alerts by the id of the rule being deleted.
                    deleteBuilder.where().eq("alert_rule_id", alertRule);
                    int triggeredAlertRes = deleteBuilder.delete();

                    // Delete alert rule
                    int ruleRes = helper.getAlertRuleDao().delete(alertRule);

                    Log.format("<--> deleteAlertRule(Id [%d] => TriggeredAlerts [%d], Rule [%d])", alertRule.getId(), triggeredAlertRes, ruleRes);
                    // Cache invalidation runs inside the transaction, after both deletes have
                    // succeeded.
                    helper.invalidateAlertRuleCaches(alertRule);

                    // Success means exactly one rule row was removed. The triggered-alert count
                    // does not affect the result.
                    return (ruleRes == 1);
                }
            });
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> deleteAlertRule(Id [%d], Error [%s])", alertRule.getId(), e.getMessage()));
        }
        return success;
    }

    @Override
    public List<AlertRule> fetchAlertRulesForMobileSubscriber(MobileSubscriber mobileSubscriber) {
        List<AlertRule> all = new ArrayList<AlertRule>();
        try {
            PersistentStoreHelper helper = getHelper();
            QueryBuilder<AlertRule, Integer> alertRuleQb = helper.getAlertRuleDao().queryBuilder();
            QueryBuilder<PlanConfig, Integer> planQb = helper.getPlanConfigDao().queryBuilder();

            // ORMLite compares a foreign object by its id, so this matches plans that belong to
            // the subscriber.
            planQb.where().in("mobile_subscriber_id", mobileSubscriber);
            all = alertRuleQb.join(planQb).query();

            Log.format("<--> fetchAlertRulesForMobileSubscriber(%d => [%d])", mobileSubscriber.getId(), all.size());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAlertRulesForMobileSubscriber(error [%s])", e.getMessage()));
        }

        return all;
    }

    @Override
    public List<AlertRule> fetchAlertRulesForPlanConfig(PlanConfig planConfig) {
        List<AlertRule> all = new ArrayList<AlertRule>();
        try {
            PersistentStoreHelper helper = getHelper();
            QueryBuilder<AlertRule, Integer> alertRuleQb = helper.getAlertRuleDao().queryBuilder();

            // Matches alert rules by the id of the given plan.
            alertRuleQb.where().eq("plan_config_id", planConfig);
            all = alertRuleQb.query();

            Log.format("<--> fetchAlertRulesForPlanConfig(%d => [%d])", planConfig.getId(), all.size());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAlertRulesForPlanConfig(error [%s])", e.getMessage()));
        }

        return all;
    }

    @Override
    public AlertRule fetchAlertRuleForPlanConfigByName(PlanConfig planConfig, String name) {
        AlertRule rule = null;
        try {
            PersistentStoreHelper helper = getHelper();
            QueryBuilder<AlertRule, Integer> alertRuleQb = helper.getAlertRuleDao().queryBuilder();

            Where<AlertRule, Integer> where = alertRuleQb.where();
            where.and(
                    where.eq("plan_config_id", planConfig),
                    where.eq("name", name)
            );
            rule = alertRuleQb.queryForFirst();

            Log.format("<--> fetchAlertRuleForPlanConfigByName(%d,%s => [%s])", planConfig.getId(), name, rule == null ? "null" : rule.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAlertRulesForPlanConfig(error [%s])", e.getMessage()));
        }

        return rule;
    }
}
