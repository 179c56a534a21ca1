/*
 * Stores and queries everything the engine keeps in its SQLite database through ORMLite DAOs:
 * subscribers, plans, usage, apps, networks, alerts, shared plans, check-ins, available plans and
 * key-value settings. start receives the engine and builds a PersistentStoreHelper, and the other
 * methods reach the DAOs, the listener list and the in-memory caches through that helper, so start
 * must run first. Most methods catch SQLException and return a neutral value such as false, null,
 * 0 or an empty list instead of throwing. Plan seeding and multi-table deletes run inside
 * TransactionManager transactions. Reports are built as raw SQL whose rows are mapped back to
 * entities, often by reloading each row by id. Data totals are cached per plan range and pruned by
 * processHourRollover, and writes to plans, rules and zero-rated entries notify listeners or
 * refresh caches.
 */
package com.velnovel.android.da.service.engine.persistentStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Location;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentContext;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RatEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TelephonyLog;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageStat;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RecommenderUsage;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.DefaultPlanConfigProvider;
import com.velnovel.android.da.service.engine.common.enums.DatabaseImportStage;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;
import com.velnovel.android.da.service.engine.persistentStore.cache.CacheKey;
import com.velnovel.android.da.service.engine.persistentStore.cache.PlanRangeKey;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;
import com.velnovel.android.da.service.engine.persistentStore.entities.LegacyUsageItem;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import com.velnovel.android.da.service.engine.persistentStore.legacy.LegacyImportHelper;
import com.velnovel.android.da.service.engine.persistentStore.legacy.UpgradeMappingHolder;
import com.velnovel.android.da.service.engine.persistentStore.trim.CollapseManager;
import com.velnovel.android.da.service.engine.persistentStore.trim.UsageTrimmer;
import com.velnovel.android.da.service.provider.PlanRecommenderController;
import java.io.File;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Implementation of the PersistentStore.
 */
public class PersistentStoreManager implements IStartable, IStoppable, IPersistentStore {
    private static final String TAG = "PersistentStoreManager";

    /**
     * Holds the one instance made by getInstance. It is volatile so that a thread reading it
     * outside the lock sees a fully built object, which the double-checked locking in getInstance
     * relies on.
     */
    private static volatile PersistentStoreManager instance;

    /**
     * Set by start and read wherever the context, hosting service, reporter, current subscriber or
     * engine plan configs are needed; it stays null until start runs.
     */
    private IEngine engine;
    /**
     * Owns the DAOs, the connection source, the listener list and the caches (range totals,
     * zero-rated rules and time slots). It is null until start, so store calls made before start
     * have no helper to work with.
     */
    private PersistentStoreHelper helper;
    /**
     * Tri-state cache for checkTermsAccepted: null means not read yet, and true or false is the
     * remembered answer. The field is public, so setting it back to null makes the next check read
     * the database and preferences again.
     */
    public Boolean enabled;

    /**
     * Adds a default plan of the given mode and roaming flag to the plans to create,
     * unless the existing plans already contain one.
     */
    static void addDefaultPlanConfigIfMissing(List<PlanConfig> existingPlans, List<PlanConfig> plansToCreate,
            MobileSubscriber subscriber, PlanModeTypeEnum planModeType, Date startDate, boolean isRoaming) {
        // A stored plan counts as present when both its mode and its roaming flag equal the
        // requested pair. For example, with only a non-roaming Mobile plan stored, a request for
        // Mobile with isRoaming true finds no match and a roaming default is added.
        for (PlanConfig config : existingPlans) {
            if (config.getPlanModeType() == planModeType && config.getIsRoaming() == isRoaming) {
                return;
            }
        }
        // The default is a Data plan with a zero limit and no adjustment, recurring every one
        // month from startDate. It is only appended to plansToCreate; persisting it is left to the
        // caller.
        PlanConfig config = new PlanConfig();
        config.setPlanModeType(planModeType);
        config.setSubscriber(subscriber);
        config.setUsageCategory(UsageCategoryEnum.Data);
        config.setUsageLimit(0L);
        config.setUsageLimitAdjustment(0L);
        config.setUsageLimitAdjustmentDate(null);
        config.setStartDate(startDate);
        config.setIntervalType(IntervalTypeEnum.Monthly);
        config.setIntervalCount(1);
        config.setIsRecurring(true);
        config.setIsRoaming(isRoaming);
        // Only a default of Wifi mode is marked configured; a default of any other mode starts
        // with isConfigured false.
        config.setIsConfigured(planModeType == PlanModeTypeEnum.Wifi);
        plansToCreate.add(config);
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private PersistentStoreManager() {}

    /**
     * The unlocked check lets every call after the first skip synchronization; the second check
     * inside the lock ensures that two threads racing through the first call still create only one
     * instance.
     */
    public static PersistentStoreManager getInstance() {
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
        // The engine is stored before the helper is built because both the context and the store
        // name come from it. Calling start again replaces the helper, so listeners and caches held
        // by the old one are no longer used.
        this.engine = engine;

        Context context = this.engine.getContext();
        String hostName = this.engine.getHostingService().getPersistentStoreName();
        this.engine.getHostingService();
        helper = new PersistentStoreHelper(context, hostName);
    }

    /**
     * stop releases nothing; the helper and its connection stay as start left them.
     */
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
        // Passing null makes the three-argument dump fall back to the helper's current database
        // name.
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
        // Backups go to a fixed directory under external storage; mkdirs creates any missing
        // parents and does nothing when the directory already exists.
        File dumpDirectory = new File(Environment.getExternalStorageDirectory() + "/mdm/backup");
        dumpDirectory.mkdirs();

        // The backup keeps dumpName as its file name, which is what lets extractDatabase rebuild
        // the same path from the name alone.
        File backupFile = new File(dumpDirectory, dumpName);
        if (currentDatabase == null) {
            currentDatabase = helper.databaseName;
        }
        // The database name, whether given or taken from the helper, is resolved to its file
        // through PersistentStoreHelper.getDatabaseFile before copying.
        File databaseFile = PersistentStoreHelper.getDatabaseFile(context, currentDatabase);


        // compress selects Util.copyFileCompressed, the same routine trimDatabase uses for its
        // compressed extract; otherwise Util.copyFile copies the file unchanged. Either way the
        // copy's result becomes the return value.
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
        // Runs the legacy import on the caller's thread and returns the DatabaseImportStage the
        // helper reports, so this call blocks until the import ends.
        return LegacyImportHelper.getInstance().synchronousImport(engine.getContext());
    }

    /**
     * method that is called for import
     *
     */
    @Override
    public void asynchronouslyImportLegacyDatabase() {
        // Starts an AsynchronousImportTask with the engine context and returns at once; this
        // method reports no result.
        LegacyImportHelper.getInstance().new AsynchronousImportTask().execute(engine.getContext());
    }

    @Override
    public void registerListener(StoreListener listener) {
        // Listeners live in the helper, so they apply only to the helper built by the latest
        // start.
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
        synchronized (helper.rangeCache) {
            // The rangeCache lock is held for the whole scan, the same lock fetchTotalUsage takes
            // before adding entries, so no entry is added mid-iteration. Removal goes through the
            // iterator so the map is not changed behind it.
            Iterator iterator = helper.rangeCache.entrySet().iterator();
            while (iterator.hasNext()) {
                CacheKey key = (CacheKey) ((Map.Entry) iterator.next()).getKey();
                // CacheKey.isValid decides for each key whether its range still applies at the
                // current time. A dropped key is recomputed and stored again by the next
                // fetchTotalUsage call for that range.
                if (!key.isValid(currentTimeMillis)) {
                    Log.format("Removing [%s]", key.key);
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
        // Only schema versions 69 through 72 start the AsyncUpgradeTask. For example, 68 or 73
        // only produce the 'Unexpected version' log line and leave the database untouched.
        if ((persistanceSchemeVersion > 68) && (persistanceSchemeVersion <= 72)) {
            helper.new AsyncUpgradeTask().execute(persistentStoreHelper);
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
        // A new CollapseTask starts only while UsageTrimmer reports no trimming in progress, so
        // two trims do not run against the store at once.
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
        // Only raises the stop request through CollapseManager; this method does not wait for
        // trimming to end.
        CollapseManager.requestStopTrimming();
    }

    /**
     * method initializes the guid for the persistent store and sets the intial value
     */
    @Override
    public void initGuid(Context context) {
        // The guid is built once. When the guid key already holds a value nothing changes, so the
        // same guid survives restarts and keeps the reporting bucket stable.
        String fetchedGuid = fetchPersistentContextAsString("guid", "");
        if (fetchedGuid.isEmpty()) {
            // construct the guid
            StringBuilder guidBuilder = new StringBuilder();

            // append in the android id
            String androidId = Util.getAndroidId(context);
            // The device id is later padded on the left with zeros to 16 characters. An id 'abc'
            // becomes thirteen zeros then 'abc', a null id gives sixteen zeros, and an id longer
            // than 16 characters is kept whole.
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
            // With Locale.ENGLISH the digits are ASCII whatever the device locale. Turning
            // grouping off and requiring 16 integer digits prints the millisecond clock
            // zero-filled: for example 12345 prints as '0000000000012345'.
            numberFormat.setGroupingUsed(false);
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

            // The guid is the padded device id followed by the padded clock value, 32 characters
            // whenever the device id has at most 16.
            guidBuilder.append(formattedLong);
            String guid = guidBuilder.toString();
            if (guid == null || guid.isEmpty()) {
                guid = "U/A";
            }

            // Stored under the guid key, where initUserBucket reads it back.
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
        // The bucket comes from the last 8 characters of the hash read as hexadecimal, then modulo
        // 100, giving 0 to 99. For example, a hash ending in '000000ff' gives 255 and bucket 55. A
        // hash shorter than 8 characters leaves bucket 0. Long.parseLong with radix 16 throws
        // NumberFormatException on non-hex characters, and nothing here catches it. initGuid must
        // run first; otherwise the empty default is hashed.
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
            // The DAO's create returns the number of inserted rows, so success means exactly one.
            // An SQLException is caught, and the method returns false instead of throwing.
            int result = helper.getMobileNetworkDao().create(mobileNetwork);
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
            // ORMLite updates the row matching the entity's id; an id with no row updates 0 rows
            // and the method reports false without an error.
            int result = helper.getMobileNetworkDao().update(mobileNetwork);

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
            // where.and(a, b) combines the two eq clauses made on the same Where, so both mcc and
            // mnc must match. queryForFirst returns null when no row does, and that null is
            // returned to the caller.
            Where<MobileNetwork, Integer> where = query.where();

            where.and(
                    where.eq("mcc", mcc),
                    where.eq("mnc", mnc)
            );

            retVal = query.queryForFirst();

            Log.format("<--> fetchMobileNetwork(%s,%s => [%s])", mcc, mnc, retVal == null ? "null" : retVal.toString());
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> fetchMobileNetwork(error [%s])", e.getMessage()));
        }

        return retVal;
    }

    @Override
    public List<MobileNetwork> fetchAllMobileNetworks() {
        List<MobileNetwork> retVal = new ArrayList<MobileNetwork>();

        try {
            PersistentStoreHelper helper = getHelper();
            // On SQLException retVal keeps the empty list created above, so callers never get null
            // from this method.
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

        // extractDatabase returns null only when the dump copy fails. The method then returns an
        // empty path, and there are no files to clean up.
        if (extractFile == null) {
            extractPath = "";
        } else {
            // The compressed extract always has the same path, so successive trims write to one
            // file.
            File extractFileCompressed = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/extract.db.zlib");
            boolean extractRet = Util.copyFileCompressed(extractFile, extractFileCompressed);
            if (extractRet) {
                // Callers receive the absolute path of the compressed file, or an empty string
                // when compression failed.
                extractPath = extractFileCompressed.getAbsolutePath();
            } else {
                Log.format("    [%s] does not exist", extractFileCompressed.getAbsolutePath());
                extractPath = "";
            }

            // Remove all extract files from device.
            if (extractFile.exists()) {
                // Both the uncompressed extract and the '-journal' side file that SQLite may have
                // created while it was edited are deleted, whether or not compression succeeded.
                File journalFile = new File(extractFile.getAbsolutePath() + "-journal");
                if (journalFile.exists()) {
                    journalFile.delete();
                }
                extractFile.delete();
            }
        }

        return extractPath;
    }

    /**
     * Builds a trimmed copy of the live database. dump copies it uncompressed under a name made
     * from both bounds, then the copy is opened read-write, three tables are dropped and usage
     * outside the bounds is deleted. For example, bounds 1000 and 5000 give
     * database_extract_1000_5000.db.
     */
    private static File extractDatabase(long startTime, long endTime) {
        File retval = null;
        SQLiteDatabase db = null;

        String extractName = "database_extract_" + startTime + "_" + endTime + ".db";
        // dump writes into the same backup directory that retval points to below, so only the file
        // name has to be passed.
        if (!PersistentStoreManager.getInstance().dump(extractName, false)) {
            return retval;
        }
        try {
            // Open extract DB to edit.
            Log.format("Opening original database file [%s]", extractName);
            // retval is set before any statement runs. A failure in the drops or the delete
            // therefore still returns the partly edited file, and trimDatabase compresses it as
            // is.
            retval = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/" + extractName);
            db = SQLiteDatabase.openDatabase(retval.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // DROP TABLE without IF EXISTS throws when the table is absent. That exception skips
            // the remaining statements and goes to the catch below.
            db.execSQL("DROP TABLE upgrade_mapping");
            db.execSQL("DROP TABLE triggered_alert");
            db.execSQL("DROP TABLE carrier");

            // Remove usage outside of the requested range from DB.
            db.execSQL("DELETE FROM usage WHERE timestamp < " + startTime + " OR timestamp > " + endTime);
        } catch (Exception e) {
            Log.e("PersistentStoreManager", Log.format("    Failed to open database. Error [%s]", e.getMessage()));
        } finally {
            // The copy is closed in finally so that the file is released before trimDatabase
            // compresses and deletes it.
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
            // The subscriber insert and the optional plan seeding share one transaction. If
            // FetchPlansTask throws, the insert is rolled back as well, and the exception reaches
            // the catch as an SQLException, so the method returns false.
            success = TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            PersistentStoreHelper helper = getHelper();
                            helper.getMobileSubscriberDao().create(mobileSubscriber);

                            if (boolParam) {
                                // FetchPlansTask is called directly inside this transaction.
                                // fetchPlansForMobileSubscriber would have opened its own
                                // transaction around the same task.
                                new FetchPlansTask(PersistentStoreManager.this, mobileSubscriber).call();
                            }

                            // Returning true is the only success path; any exception leaves
                            // success false.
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
            // countOf issues a COUNT over the plan_config rows whose mobile_subscriber_id equals
            // the subscriber's id, without loading them.
            Where<PlanConfig, Integer> where = dao.queryBuilder().where();
            where.eq("mobile_subscriber_id", mobileSubscriber.getId());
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
            // The hash is compared exactly as given; an unknown hash returns null.
            builder.where().eq("hashed_imsi", hashedImsi);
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
            // Listeners hear of the plan after the insert, even when the insert count is not 1. If
            // create throws, they are not notified.
            int result = helper.getPlanConfigDao().create(planConfig);
            success = (result == 1);

            Log.format("<--> createPlanConfig(%s)", planConfig.toString());
            helper.notifyPlanConfigChanged(planConfig);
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
            // Both caches are cleared before listeners run, so anything they recompute does not
            // read totals or rollover values kept under the old plan settings.
            DataRolloverUtil.clearCache();
            helper.clearCaches();
            helper.notifyPlanConfigChanged(planConfig);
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
        List<PlanConfig> result = new ArrayList<PlanConfig>();

        try {
            PersistentStoreHelper helper = getHelper();
            // The task adds the subscriber's missing default plans and returns them with the
            // stored ones.
            FetchPlansTask task = new FetchPlansTask(this, mobileSubscriber);
            // callInTransaction returns the task's result as Object, hence the cast. A failure
            // rolls back any default plans the task added, and the empty list created above is
            // returned.
            result = (List<PlanConfig>) TransactionManager.callInTransaction(helper.getConnectionSource(), task);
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
            // Only the id is compared; the other fields of planConfig play no part in the check.
            Where<PlanConfig, Integer> where = builder.where();
            where.eq("id", planConfig.getId());
            result = builder.queryForFirst();

            Log.format("<--> checkForPlanConfigExistence(%d => [%s])", planConfig.getId(), String.valueOf(result != null));
        } catch (SQLException e) {
            Log.e("PersistentStoreManager", Log.format("<--> checkForPlanConfigExistence(error [%s])", e.getMessage()));
        }

        // Errors and misses both return false, so the caller cannot tell them apart.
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
            // Listeners are notified after the insert, so they see the id that create assigned to
            // the rule.
            helper.notifyAlertRuleChanged(alertRule);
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
            // Listeners are notified even when the update touched no row.
            helper.notifyAlertRuleChanged(alertRule);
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
            // One transaction covers both deletes, so the triggered alerts and their rule are
            // removed together or not at all.
            success = TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    PersistentStoreHelper helper = getHelper();

                    // Delete triggered alerts
                    DeleteBuilder<TriggeredAlert, Integer> deleteBuilder = helper.getTriggeredAlertDao().deleteBuilder();
                    // Passing the AlertRule object makes ORMLite compare alert_rule_id with the
                    // rule's id. Triggered alerts are deleted first so that none is left referring
                    // to a removed rule.
                    deleteBuilder.where().eq("alert_rule_id", alertRule);
                    int triggeredAlertRes = deleteBuilder.delete();

                    // Delete alert rule
                    int ruleRes = helper.getAlertRuleDao().delete(alertRule);

                    Log.format("<--> deleteAlertRule(Id [%d] => TriggeredAlerts [%d], Rule [%d])", alertRule.getId(), triggeredAlertRes, ruleRes);
                    // Listeners are notified inside the transaction, before it commits.
                    helper.notifyAlertRuleChanged(alertRule);

                    // Success requires exactly one deleted rule row; the triggered-alert delete
                    // still commits when the rule was already gone.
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

            // in() with a single subscriber acts as equality on the plan's mobile_subscriber_id.
            // The join then keeps the alert rules whose plan_config row passes that filter.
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

            // Comparing plan_config_id with the PlanConfig object uses the plan's id.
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

            // Both the plan and the name must match; with duplicate names, the first row the query
            // returns wins.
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

	//TriggeredAlert
	@Override
	public boolean createTriggeredAlert(TriggeredAlert _triggeredAlert) {
		boolean bCreated=false;
		try {
			// Success means exactly one inserted row. Listeners are notified after the insert, but
			// not when create throws.
			bCreated=getHelper().getTriggeredAlertDao().create(_triggeredAlert)==1;
			Log.format("<--> createTriggeredAlert(%s)",_triggeredAlert.toString());
			getHelper().notifyTriggeredAlertChanged(_triggeredAlert);
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createTriggeredAlert(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public boolean updateTriggeredAlert(TriggeredAlert _triggeredAlert) {
		boolean bUpdated=false;
		try {
			bUpdated=getHelper().getTriggeredAlertDao().update(_triggeredAlert)==1;
			Log.format("<--> updateTriggeredAlert(%s)",_triggeredAlert.toString());
			getHelper().notifyTriggeredAlertChanged(_triggeredAlert);
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> updateTriggeredAlert(error [%s])",e.getMessage()));
		}
	
		return bUpdated;
	}

	@Override
	public boolean deleteTriggeredAlert(TriggeredAlert _triggeredAlert) {
		boolean bRemoved=false;
		try {
			// Deleting a triggered alert notifies no listener, unlike create and update.
			bRemoved=getHelper().getTriggeredAlertDao().delete(_triggeredAlert)==1;
			Log.format("<--> deleteTriggeredAlert(%s)",_triggeredAlert.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> deleteTriggeredAlert(error [%s])",e.getMessage()));
		}
	
		return bRemoved;
	}

	@Override
	public List<TriggeredAlert> fetchTriggeredAlertsForAlertRuleByDateRange(AlertRule _alertRule,long _startDateTs,long _endDateTs) {
		List<TriggeredAlert> triggeredAlerts= new ArrayList<>();
		try {
			QueryBuilder<TriggeredAlert,Integer> queryTriggeredAlert=getHelper().getTriggeredAlertDao().queryBuilder();
			Where<TriggeredAlert,Integer> q=queryTriggeredAlert.where();
				  // The range is half-open, start inclusive and end exclusive, so an alert stamped
				  // exactly at _endDateTs belongs to the next range.
				  q.and(q.eq("alert_rule_id",_alertRule),
						  q.ge("timestamp", new Date(_startDateTs)),
						  q.lt("timestamp", new Date(_endDateTs)));
			triggeredAlerts=queryTriggeredAlert.query();
			Log.format("<--> fetchTriggeredAlertsForAlertRuleByDateRange(%d,%d,%d => [%d])",_alertRule.getId(),_startDateTs,_endDateTs,triggeredAlerts.size());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchTriggeredAlertsForAlertRuleByDateRange(error [%s])",e.getMessage()));			
		}
		return triggeredAlerts;
	}
	
	@Override
	public List<TriggeredAlert> fetchAllUnacknowledgedTriggeredAlerts() {
		List<TriggeredAlert> alerts	= new ArrayList<>();
		try {
			QueryBuilder<TriggeredAlert,Integer> query =getHelper().getTriggeredAlertDao().queryBuilder();
			Where<TriggeredAlert,Integer> q =query.where();
				  // acknowledged is compared with false, so only rows stored as false match; SQL
				  // NULL in that column matches neither true nor false.
				  q.eq("acknowledged", false);
			alerts=query.query();
			Log.format("<--> fetchAllUnacknowledgedTriggeredAlerts([%d])",alerts.size());
			
		} catch (SQLException ex) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllUnacknowledgedTriggeredAlerts(error [%s])",ex.getMessage()));
		}
		
		return alerts;
	}

	@Override
	public List<TriggeredAlert> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(
			PlanConfig planConfig) {
			List<TriggeredAlert> alerts	= new ArrayList<>();
			try {
				QueryBuilder<TriggeredAlert,Integer> query =getHelper().getTriggeredAlertDao().queryBuilder();
				QueryBuilder<AlertRule,Integer>	queryAlertRule = getHelper().getAlertRuleDao().queryBuilder();
				Where<TriggeredAlert,Integer> q =query.where();
					  q.eq("acknowledged", false);
				Where<AlertRule,Integer> qAlertRule = queryAlertRule.where();
					  qAlertRule.eq("plan_config_id", planConfig);
				// The join links each triggered alert to its alert rule and keeps those whose rule
				// belongs to planConfig, while the acknowledged filter stays on the
				// triggered-alert side.
				query.join(queryAlertRule);
				alerts=query.query();
				Log.format("<--> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(%d => [%d])",planConfig.getId(),alerts.size());
			
		} catch (SQLException ex) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllUnacknowledgedTriggeredAlertsForPlanConfig(error [%s])",ex.getMessage()));
		}
			
		return alerts;
	}
	
	//App
	@Override
	public boolean createApp(App _app) {
		boolean bCreated=false;
		try {
			bCreated=((getHelper().getAppDao().create(_app)==1)?true:false);
			Log.format("<--> createApp(%s)",String.valueOf(bCreated));
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createApp(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public boolean updateApp(App _app) {
		boolean bUpdate=false;
		try {
			bUpdate=(getHelper().getAppDao().update(_app)==1);
			Log.format("<--> updateApp(%s)",_app.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> updateApp(error [%s])",e.getMessage()));
		}
		
		return bUpdate;
	}

	@Override
	public App fetchAppByPackageName(String _packageName) {
		 App app=null;
		 try {
			QueryBuilder<App,Integer> queryApp=getHelper().getAppDao().queryBuilder();
			// queryForFirst returns null when no app has the package name; the log line allows for
			// that null.
			queryApp.where().eq("package_name", _packageName);
			app=queryApp.queryForFirst();
			Log.format("<--> fetchAppByPackageName(%s)",(app==null)?"null":app.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAppByPackageName(error [%s])",e.getMessage()));
		}
		return app;
	}

	@Override
	public List<App> fetchAllApps() {
		List<App> apps= new ArrayList<>();
		try {
			// This fetcher catches any Exception, not only SQLException, and still returns the
			// empty list on failure.
			apps=getHelper().getAppDao().queryForAll();
			Log.format("<--> fetchAllApps(%d)",apps.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllApps(error [%s])",e.getMessage()));
		}
		return apps;
	}
	
	@Override
	public List<App> fetchAllReportableAppsSortedByPackageName() {
		List<App> apps= new ArrayList<>();
		try {
			final Dao<App,Integer> dao=getHelper().getAppDao();
			// GROUP BY av.app_id collapses each app's versions to one row, and the market_type
			// bounds keep only versions of types 1 to 4. The rows come out ordered by
			// package_name.
			String query="SELECT a.package_name, av.app_id FROM app_version av, app a WHERE a.id = av.app_id AND av.market_type > 0 AND av.market_type < 5 GROUP BY av.app_id ORDER BY a.package_name;";
			GenericRawResults<App> rawResult = dao.queryRaw(query, new RawRowMapper<App>() {
				
				@Override
				public App mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					// Column 1 is av.app_id. Each row costs one queryForId call, and the apps keep
					// the SQL's package-name order.
					return dao.queryForId(Integer.valueOf(resultColumns[1]));
				}
			});
			
			apps.addAll(rawResult.getResults());
			
			Log.format("<--> fetchAllReportableAppsSortedByPackageName([%d])", apps.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllReportableAppsSortedByPackageName(error [%s])",e.getMessage()));
		}
		return apps;
	}

	//AppVersion
	@Override
	public boolean createAppVersion(AppVersion _appVersion) {
		boolean bCreated=false;
		try {
			bCreated=(getHelper().getAppVersionDao().create(_appVersion)==1);
			Log.format("<--> createAppVersion(%s)",_appVersion.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createAppVersion(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public List<AppVersion> fetchAllAppVersions() {
		List<AppVersion> appVersions= new ArrayList<>();
		try {
			appVersions=getHelper().getAppVersionDao().queryForAll();
			Log.format("<--> fetchAllAppVersions(%d)",appVersions.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllAppVersions(error [%s])",e.getMessage()));
		}
		return appVersions;
	}
	
	@Override
	public List<AppVersion> fetchAllDistinctAppVersions() {
		List<AppVersion> apps= new ArrayList<>();
		try {
			final  Dao<AppVersion,Integer> dao=getHelper().getAppVersionDao();
			// MIN(id) picks the oldest row of each distinct combination of version string, app,
			// locale, market type and installer package, so later duplicates of the same
			// combination are left out.
			String query="SELECT MIN(id) FROM app_version GROUP BY version_string, app_id, locale, market_type, installer_package";
			GenericRawResults<AppVersion> rawResult = dao.queryRaw(query, new RawRowMapper<AppVersion>() {
				
				@Override
				public AppVersion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					// Each chosen id is reloaded in full with queryForId, one query per distinct
					// version.
					return dao.queryForId(Integer.valueOf(resultColumns[0]));
				}
			});
			
			apps.addAll(rawResult.getResults());
			
			Log.format("<--> fetchAllDistinctAppVersions([%d])", apps.size());
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllDistinctAppVersions(error [%s])",e.getMessage()));
		}
		return apps;
	}
	
	@Override
	public List<AppVersion> fetchAllAppVersionsForReporting(Date startDate, Date endDate) {
		List<AppVersion> appVersions= new ArrayList<>();
		try 
		{
			QueryBuilder<AppVersion,Integer> QueryAppVersion=getHelper().getAppVersionDao().queryBuilder();
			QueryBuilder<Usage,Integer> QueryUsage=getHelper().getUsageDao().queryBuilder();
			QueryBuilder<AppInstallationEvent,Integer> QueryAppInstallEvent=getHelper().getAppInstallationEventDao().queryBuilder();

			// Both subqueries select only app_version_id, because IN with a subquery needs a
			// single column.
			List<String> columnList=Arrays.asList("app_version_id");

			QueryUsage.selectColumns(columnList);
			QueryUsage.distinct();
			// The date filter applies only when both dates are given; if either is null, usage
			// from all time counts.
			if(startDate != null && endDate != null)
			{
				Where<Usage, Integer> Q = QueryUsage.where();
				Q.and(Q.ge("timestamp", startDate), Q.lt("timestamp", endDate));
			}
			
			// Installation events have no date filter, so any version with a recorded event is
			// reported whatever the range.
			QueryAppInstallEvent.selectColumns(columnList);
			QueryAppInstallEvent.distinct();
			
			Where<AppVersion,Integer> q=QueryAppVersion.where();
			// A version is reported when either its usage or an installation event refers to its
			// id.
			q.or(q.in("id",QueryUsage),q.in("id",QueryAppInstallEvent));
			appVersions=QueryAppVersion.query();
			Log.format("<--> fetchAllAppVersions(%d)",appVersions.size());
		} 
		catch (Exception e) 
		{
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllAppVersions(error [%s])",e.getMessage()));
		}
		return appVersions;
	}

	@Override
	public List<AppVersion> fetchLatestVersionsForAllApps() {
		
		List<AppVersion> latestVersions = new ArrayList<AppVersion>();
		long now = System.currentTimeMillis();
		
		try {
			String query ="";
		
			// For each app, the subquery takes the version_string of the newest installation event
			// before now; the outer query then keeps, per app, the smallest id among that app's
			// versions with that string. An app with no such event yields a NULL string, which
			// matches no version.
			query = English.format("SELECT" 
					+ " av.app_id, MIN(av.id)"
					+ " FROM app_version av"
					+ " WHERE av.version_string ="
					+ " (SELECT av2.version_string FROM app_version av2, app_installation_event e WHERE av2.app_id = av.app_id AND e.app_version_id = av2.id AND e.timestamp < %d ORDER BY timestamp DESC LIMIT 1)"
					+ " GROUP BY 1", now);
		
			final Dao<AppVersion, Integer> dao = getHelper().getAppVersionDao();
			GenericRawResults<AppVersion> rawResult = dao.queryRaw(query, new RawRowMapper<AppVersion>() {

				@Override
				public AppVersion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						// Column 1 is MIN(av.id); column 0, the app id, serves only as the
						// grouping key.
						return dao.queryForId(Integer.valueOf(resultColumns[1]));
				}
			});
			latestVersions.addAll(rawResult.getResults());
			Log.format("<--> fetchLatestVersionsForAllApps([%d])", latestVersions.size());

		} catch (Exception ex) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchLatestVersionsForAllApps(error [%s])", ex.getMessage()));
		}

		return latestVersions;
	}
	
	@Override
	public AppVersion fetchAppVersionForPackageName(String packageName) 
	{
		final AppVersion appVersion;
		try 
		{
			// package name is bound as an argument rather than spliced into the SQL
			String query = "SELECT av.id FROM app_version AS av JOIN app ON av.app_id = app.id WHERE app.package_name = ?";
			final Dao<AppVersion, Integer> dao = getHelper().getAppVersionDao();
			final GenericRawResults<AppVersion> result = dao.queryRaw(query, new RawRowMapper<AppVersion>() {

				@Override
				public AppVersion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					
					return dao.queryForId(Integer.valueOf(resultColumns[0]));
				}
			}, packageName);
			
			// getFirstResult returns null when no version matches. When several versions match,
			// the row SQLite returns first wins, because the query has no ORDER BY.
			appVersion = result.getFirstResult();
			

		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchLatestAppVersionForPackageName(error [%s])",e.getMessage()));
			// Errors also return null, the same as an unknown package.
			return null;
		}
		return appVersion;
	}

	//Location
	@Override
	public boolean createLocation(Location _location) {
		boolean bCreated=false;
		try {
			bCreated=(getHelper().getLocationDao().create(_location)==1);
			Log.format("<--> createLocation(%s)",_location.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> createLocation(error [%s])",e.getMessage()));
		}
	
		return bCreated;
	}

	@Override
	public Location fetchLocationByCoordinates(int latitude, int longitude) {
		Location location=null;
		try {
			QueryBuilder<Location,Integer> queryLocation=getHelper().getLocationDao().queryBuilder();
			Where<Location,Integer> q=queryLocation.where();
				  // Latitude and longitude are compared for exact int equality; a location is
				  // found only when both match.
				  q.and(q.eq("latitude", latitude), q.eq("longitude", longitude));
			location=queryLocation.queryForFirst();
			Log.format("<--> fetchLocationByCoordinates(%d,%d => [%s])",latitude,longitude,(location==null)?"null":location.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchLocationByCoordinates(error [%s])",e.getMessage()));
		}
		return location;
	}
	
	@Override
	public List<Location> fetchAllLocations() {
		List<Location> locations=new ArrayList<>();
		try {
			locations=getHelper().getLocationDao().queryForAll();
			Log.format("<--> fetchAllLocations(=> [%d])",locations.size());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllLocations(error [%s])",e.getMessage()));
		}
		return locations;
	}
	
	@Override
	public List<UpgradeMapping> importLegacyLocationData(final List<UpgradeMappingHolder> legacyData) {
		final List<UpgradeMapping> mappings=new ArrayList<>();
		try {
			final Dao<Location, Integer> dao=getHelper().getLocationDao();
			// callBatchTasks runs all inserts as one batch. create fills each generated id into
			// the entity, and the id is copied into the holder's mapping so legacy usage rows can
			// later point at the new row.
			int nbRowsInserted=dao.callBatchTasks(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					int nbRows=0;
					for(UpgradeMappingHolder holder:legacyData){
						Location location=(Location) holder.value;
						nbRows+=dao.create(location);
						// mappedId must be read after create, since the id exists only once the
						// row is inserted.
						holder.mapping.mappedId=location.getId();
						mappings.add(holder.mapping);
					}
					
					return nbRows;
				}
			});
			
			Log.format("<--> importLegacyLocationData(%d)",nbRowsInserted);
		} catch (Exception e) {
			Log.e("PersistentStoreManager", Log.format("<--> importLegacyLocationData(error [%s])",e.getMessage()));
		}
		
		// If an insert throws, the mappings added before it remain in the returned list while the
		// rest are missing.
		return mappings;
	}
	
	//WifiNetwork
	@Override
	public boolean createWifiNetwork(WifiNetwork _wifiNetwork) {
		boolean bCreated=false;
		try {
			bCreated=(getHelper().getWifiNetworkDao().create(_wifiNetwork)==1);
			Log.format("<--> createWifiNetwork(%s)",_wifiNetwork.toString());
		} catch (SQLException e) {
			// getErrorCauseMessage appends the exception's cause chain, formatted by
			// describeThrowable.
			Log.e("PersistentStoreManager", Log.format("<--> createWifiNetwork(error [%s], cause [%s])",e.getMessage(),getErrorCauseMessage(e)));
		}
	
		return bCreated;
	}
	
	@Override
	public boolean updateWifiNetwork(WifiNetwork _wifiNetwork) {
		boolean bUpdated=false;
		try {
			bUpdated=(getHelper().getWifiNetworkDao().update(_wifiNetwork)==1);
			Log.format("<--> updateWifiNetwork(%s)",_wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> updateWifiNetwork(error [%s], cause [%s])",e.getMessage(),getErrorCauseMessage(e)));
		}
	
		return bUpdated;
	}
	
	@Override
	public WifiNetwork fetchWifiNetworkByBssid(String bssid) {
		WifiNetwork wifiNetwork=null;
		try {
			QueryBuilder<WifiNetwork,Integer> queryWifiNetwork=getHelper().getWifiNetworkDao().queryBuilder();
			queryWifiNetwork.where().eq("bssid", bssid);
			wifiNetwork=queryWifiNetwork.queryForFirst();
			Log.format("<--> fetchWifiNetworkByBssid(%s => [%s])",bssid,(wifiNetwork==null)?"null":wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworkByBssid(error [%s])",e.getMessage()));
		}
		return wifiNetwork;
	}
	
	@Override
	public WifiNetwork fetchWifiNetworkBySsid(String ssid) {
		WifiNetwork wifiNetwork=null;
		try {
			QueryBuilder<WifiNetwork,Integer> queryWifiNetwork=getHelper().getWifiNetworkDao().queryBuilder();
			queryWifiNetwork.where().eq("ssid", ssid);
			// Ordering by is_public descending puts true before false, so a public network with
			// this ssid is returned ahead of a private one.
			queryWifiNetwork.orderBy("is_public", false);
			wifiNetwork=queryWifiNetwork.queryForFirst();
			Log.format("<--> fetchWifiNetworkBySsid(%s => [%s])",ssid,(wifiNetwork==null)?"null":wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworkBySsid(error [%s])",e.getMessage()));
		}
		return wifiNetwork;
	}
	
	@Override
	public WifiNetwork fetchWifiNetworkByBssidAndSsid(final String bssid,final String ssid) {
		WifiNetwork wifiNetwork=null;
		try {
			final Dao<WifiNetwork,Integer> dao=getHelper().getWifiNetworkDao();
			// An empty ssid switches to raw SQL that lists rows for this bssid with a non-empty
			// ssid first, newest id first, then rows with an empty ssid, so a named network wins.
			// Example: ids 3 (ssid 'A'), 7 (ssid 'B') and 9 (empty ssid) give 7.
			if(StringUtil.isEmpty(ssid)){
				// Single quotes are doubled because bssid is spliced into the SQL text; bssid must
				// not be null on this path, since replace is called on it.
				String bssidEscaped=bssid.replace("'","''");
				String query=String.format("SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = '%s' AND ssid <> '' ORDER BY id DESC) "
										 + "UNION ALL "
										 + "SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = '%s' AND ssid = '')", bssidEscaped,bssidEscaped);
				GenericRawResults<WifiNetwork> rawResultWifiNetwork = dao.queryRaw(query, new RawRowMapper<WifiNetwork>() {

					@Override
					public WifiNetwork mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
						// Column 0 is the id; the full row is reloaded with queryForId.
						return dao.queryForId(Integer.parseInt(resultColumns[0]));
					}

				});
				wifiNetwork=rawResultWifiNetwork.getFirstResult();
			}else{
				QueryBuilder<WifiNetwork,Integer> queryWifiNetwork=dao.queryBuilder();

				// SelectArg binds both values as statement arguments, so quotes inside them need
				// no escaping.
				SelectArg bssidArg=new SelectArg();
				bssidArg.setValue(bssid);
				SelectArg ssidArg=new SelectArg();
				ssidArg.setValue(ssid);
				
				Where<WifiNetwork,Integer> q=queryWifiNetwork.where();
									       q.and(q.eq("bssid", bssidArg),
									         	 q.eq("ssid", ssidArg));
					wifiNetwork = queryWifiNetwork.queryForFirst();
			}
			Log.format("<--> fetchWifiNetworkByBssidAndSsid(%s,%s => [%s])",bssid,ssid,(wifiNetwork==null)?"null":wifiNetwork.toString());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworkByBssidAndSsid(error [%s])",e.getMessage()));
		}
		return wifiNetwork;	
	}
	
	@Override
	public List<WifiNetwork> fetchAllWifiNetworks() {
		List<WifiNetwork> networks=new ArrayList<>();
		try {
			networks=getHelper().getWifiNetworkDao().queryForAll();
			Log.format("<--> fetchAllWifiNetworks(=> [%d])",networks.size());
		} catch (SQLException e) {
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllWifiNetworks(error [%s])",e.getMessage()));
		}
		return networks;
	}

	@Override
	public List<WifiNetwork> fetchAllWifiNetworksForReporting(Date startDate,Date endDate) {
		
		final List<WifiNetwork> wifiNetworks= new ArrayList<>();
		try 
		{
			// Returns the networks that usage rows refer to; the subquery selects only
			// wifi_network_id so that IN can use it, and distinct removes repeats.
			QueryBuilder<WifiNetwork,Integer> qWifiNetwork=getHelper().getWifiNetworkDao().queryBuilder();
			QueryBuilder<Usage,Integer> qUsage=getHelper().getUsageDao().queryBuilder();
			
			List<String> columnList=Arrays.asList("wifi_network_id");
			qUsage.selectColumns(columnList);
			qUsage.distinct();
			
			// Both dates must be non-null for the range to apply; otherwise usage from all time
			// counts.
			if(startDate != null && endDate != null)
			{
				Where<Usage, Integer> Q = qUsage.where();
				Q.and(Q.ge("timestamp", startDate), Q.lt("timestamp", endDate));
			}
			
			qWifiNetwork.where().in("id",qUsage);
			wifiNetworks.addAll(qWifiNetwork.query());
			Log.format("<--> fetchWifiNetworksForReporting(%d)",wifiNetworks.size());
		} 
		catch (Exception e) 
		{
			Log.e("PersistentStoreManager", Log.format("<--> fetchWifiNetworksForReporting(error [%s])",e.getMessage()));
		}
		return wifiNetworks;
	}
	

	// ***********************************************************
	// Private Variables
	// ***********************************************************
		
		
	// ***********************************************************
	// Everything else
	// ***********************************************************

		
		/**
		 * Imports the legacy Wi-Fi networks into the Wi-Fi network table and
		 * stores the id of each created network in the entry's mapping.
		 * 
		 * @param holders - the legacy Wi-Fi networks together with their mappings
		 * @return the mappings of the imported networks
		 */
		@Override
		public List<UpgradeMapping> importLegacyWifiData(final List<UpgradeMappingHolder> holders)
		{
			// Filled with the mapping of each imported network
			final List<UpgradeMapping> mappings = new ArrayList<UpgradeMapping>();
			
			try
			{
				//////////////////////////
				// Open the tables
				//////////////////////////
				
					final Dao<WifiNetwork,Integer> dao = getHelper().getWifiNetworkDao();
				
				//////////////////////////
				// Start the transaction
				//////////////////////////
				
					int total = dao.callBatchTasks(
							new Callable<Integer> ()
							{
								public Integer call() throws Exception
								{
									int additions = 0;
									
									//////////////////////////
									// Add the legacy entity and save the ids
									// for placing them in the legacy usage rows.
									//////////////////////////
									
										for (final UpgradeMappingHolder holder : holders)
										{
											// holder.value must be a WifiNetwork; any other type
											// throws ClassCastException, which ends the batch and
											// leaves mappings holding only the earlier entries.
											final WifiNetwork wifiNetwork = (WifiNetwork)holder.value;
											
											additions += dao.create(wifiNetwork);
											holder.mapping.mappedId = wifiNetwork.getId();
											
											mappings.add(holder.mapping);
										}
									
									return additions;
								}
							}
							).intValue();
				
				//////////////////////////
				// Log the count
				//////////////////////////
				
					Log.format("<--> importLegacyWifiData(%d)", total);
				
			}
			catch (Exception e)
			{
				Log.e("PersistentStoreManager",
						Log.format("<--> importLegacyWifiData(error [%s])",
								e.getMessage()));
			}
		
			//////////////////////////
			// Return the mappings
			//////////////////////////
		
			return mappings;
		}
		
		
//////////////////////////////////////////////////////////////////////////////
// ***********************
// Usage Queries.
// ***********************
//////////////////////////////////////////////////////////////////////////////

			
		@Override
		public boolean createUsage(Usage pUsage)
		{
			boolean usageCreated = false;
			
			//////////////////////////
			// Don't save the usage if the terms have not been accepted
			//////////////////////////
			
				if(checkTermsAccepted() == false)
				{
					// Usage is dropped with false until checkTermsAccepted returns true; nothing
					// is kept for a later retry.
					return false;
				}
			
			//////////////////////////
			// Create the usage in the DB
			//////////////////////////
			
				try
				{
					//////////////////////////
					// Save the PhoneNumber, if needed, and then replace the
					// reference to the number with a found match in the
					// table.
					//////////////////////////
					
						final UsageCategoryEnum category = pUsage.getUsageCategory();
					
						// Phone numbers of Voice, Sms and Mms rows are deduplicated by their
						// number string; rows of other categories, or without a number, skip this
						// step.
						if ((UsageCategoryEnum.Voice.equals(category) ||
							 UsageCategoryEnum.Sms.equals(category) ||
							 UsageCategoryEnum.Mms.equals(category)) &&
							 (pUsage.getPhoneNumber() != null))
						{
							final QueryBuilder<PhoneNumber, Integer> builder =
									getHelper().getPhoneNumberDao().queryBuilder();
							
							builder.where().eq("number", pUsage.getPhoneNumber().getNumber());
							
							// The first stored row with the same number string is reused, so
							// repeated usage for one number shares a single phone_number row.
							final PhoneNumber number = builder.queryForFirst();
							
							if (number == null)
							{
								// create assigns the new id to the caller's PhoneNumber, which the
								// usage then refers to. The number is inserted outside any
								// transaction, so it stays even if the usage insert below fails.
								getHelper().getPhoneNumberDao().create(pUsage.getPhoneNumber());
							}
							else
							{
								// Replacing the object with the stored row makes the usage refer
								// to the existing id.
								pUsage.setPhoneNumber(number);
							}
						}
					
					//////////////////////////
					// Save the usage
					//////////////////////////
					
						final int rowsCreated = getHelper().getUsageDao().create(pUsage);
		
						usageCreated = (rowsCreated == 1);
					
						Log.format("<--> createUsage(%s)", pUsage.toString());
					    // The cache update runs only after a successful insert call, so cached
					    // totals can account for the new row; it is skipped when create throws.
					    getHelper().updateTotalUsageCache(pUsage);
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> createUsage(error [%s], cause [%s])",
									e.getMessage(), getErrorCauseMessage(e)));
				}
		
			//////////////////////////
			// Return a flag indicating success or failure
			//////////////////////////
		
				return usageCreated;
		}
		
		
		@Override
		public boolean updateUsage(Usage pUsage)
		{
			boolean usageUpdated = false;
			
			//////////////////////////
			// Don't update the usage if the terms have not been accepted
			//////////////////////////
			
				if(checkTermsAccepted() == false)
				{
					return false;
				}
			
			//////////////////////////
			// Update the usage entry in the DB.
			//////////////////////////
			
				try
				{
					final int rowsModified = getHelper().getUsageDao().update(pUsage);
		
					usageUpdated = (rowsModified == 1);
					
					Log.format("<--> updateUsage(%s)", pUsage.toString());
					// As after an insert, the total cache is updated only when the update call did
					// not throw.
					getHelper().updateTotalUsageCache(pUsage);
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> updateUsage(error [%s], cause [%s])",
									e.getMessage(), getErrorCauseMessage(e)));
				}
		
			//////////////////////////
			// Return a flag indicating success or failure
			//////////////////////////
		
				return usageUpdated;
		}
		
		
		
		/**
		 * Reads the terms of use acceptance from the database once, falling back
		 * to the EULA acceptance stored in the shared preferences.
		 * 
		 * @return true if the terms of use have been accepted
		 */
		public final boolean checkTermsAccepted()
		{
			//////////////////////////
			// Read Terms_Of_Use_Accepted once
			//////////////////////////
			if(this.enabled == null)
			{
				// Any non-empty value other than '0' counts as accepted; an unset key or '0' falls
				// through to the preference check.
				String value = this.fetchPersistentContextAsString("terms_of_use_accepted", "");
				this.enabled = StringUtil.isNotEmpty(value) && !"0".equals(value);
				
				if (this.enabled == false)
				{
					// Falls back to the 'firststart' shared preferences: an eula.accepted value of
					// 2 counts as acceptance, and any other value, or a missing key read as -1,
					// does not.
					if (engine.getContext().getApplicationContext().getSharedPreferences("firststart", 0).getInt("eula.accepted", -1) == 2)
					{
						// On that fallback the acceptance is written to the database, reporting is
						// enabled and a TosAccepted check-in is scheduled, so later runs find the
						// value in the database and skip this branch. The stored value is a fixed
						// marker string.
						this.updatePersistentContext("terms_of_use_accepted", "7.8.5-MDM-1710191549");
						this.updatePersistentContext("reporter_enabled", "1");
						engine.getReporter().scheduleCheckIn(CheckInReasonEnum.TosAccepted, false);
						this.enabled = true;
					}
				}
			}
			
			// Later calls return the cached value, false included, without touching the database
			// or preferences again.
			return this.enabled;
		}
		
		@Override
		public Date fetchEarliestUsageDate(final List<PlanConfig> planConfigs,
				final UsageCategoryEnum category, final boolean skipNullLocation)
		{
			// 0 remains when nothing matches or the query fails, so callers get new Date(0), the
			// epoch, in both cases.
			long timestamp = 0l;
		
			//////////////////////////
			// Query for usage that matches the filter criteria
			//////////////////////////
		
				try
				{
					final Dao<Usage, Integer> usageQueryBuilder = getHelper().getUsageDao();
					final QueryBuilder<Usage, Integer> builder;
					final Where<Usage, Integer> where;
					
					/////////////////////////////
					// Build query
					/////////////////////////////
					
						builder = usageQueryBuilder.queryBuilder();
						
						where = builder.where();
						
						// With skipNullLocation, the plan, category and location tests are joined
						// with nested and() calls, and location_id must be non-null and greater
						// than 0. Without it, only the plan list and category are tested.
						if (skipNullLocation)
						{
							where.and(
									where.in("plan_config_id", planConfigs),
									where.and(
									  where.eq("usage_category", category),
									  where.isNotNull("location_id"),
									  where.gt("location_id", 0)
									  ));
						}
						else
						{
							where.in("plan_config_id", planConfigs);
							
							where.and().eq("usage_category", category);
						}
						
						/////////////////////////////
						// 	Add "SELECT MIN(Timestamp)" to the query
						/////////////////////////////
							
							builder.selectRaw("MIN(timestamp)");
		        		
		        	/////////////////////////////
		        	// Perform the query and get the timestamp
		        	// the result of the query is 'String[]' because of the 'selectRaw'
		        	/////////////////////////////
		        		
		    			final String[] bundle = usageQueryBuilder.queryRaw(builder.prepareStatementString()).getFirstResult();
		    			
		    			// MIN over no rows still yields one row whose column is null, which this
		    			// check turns into the 0 default.
		    			if ((bundle != null) && (bundle[0] != null))
		    			{
    						timestamp = Long.parseLong(bundle[0]);
		    			}

		    	//////////////////////////
		    	// Log the result of the query
		    	//////////////////////////
		    	
			    	Log.format("<--> fetchEarliestUsageDate(%s => [%d])",
			    			String.valueOf(skipNullLocation), timestamp);
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchEarliestUsageDate(error [%s])",
									e.getMessage()));
				}
			
			return new Date(timestamp);
		}
		
		@Override
		public long fetchLastUsageDatePriorToTime(final UsageCategoryEnum category, final long time)
		{
			// No plan filter is applied, so usage of every plan counts; 0 means no earlier usage
			// or an error.
			long timestamp = 0l;
		
			try
			{
				final Dao<Usage, ? extends Object> usageQueryBuilder = getHelper().getUsageDao();
				final QueryBuilder<Usage, ? extends Object> builder;
				final Where<Usage, ? extends Object> where;
				
				/////////////////////////////
				// Build query
				/////////////////////////////
				
					builder = usageQueryBuilder.queryBuilder();
					
					where = builder.where();
					
					where.eq("usage_category", category);
					
					where.and().lt("timestamp", new Date(time));
					
					
					/////////////////////////////
					// 	Add "SELECT MAX(Timestamp)" to the query
					/////////////////////////////
						
						builder.selectRaw("MAX(timestamp)");
	        		
	        	/////////////////////////////
	        	// Perform the query and get the timestamp
	        	// the result of the query is 'String[]' because of the 'selectRaw'
	        	/////////////////////////////
	        		
	    			final String[] bundle = usageQueryBuilder.queryRaw(builder.prepareStatementString()).getFirstResult();
	    			
	    			if ((bundle != null) && (bundle[0] != null))
	    			{
						timestamp = Long.parseLong(bundle[0]);
	    			}

	    	//////////////////////////
	    	// Log the result of the query
	    	//////////////////////////
	    	
		    	Log.format("<--> fetchLastUsageDatePriorToTime(%s => [%d])",
		    			String.valueOf(time), timestamp);
			}
			catch (SQLException e)
			{
				Log.e("PersistentStoreManager",
						Log.format("<--> fetchLastUsageDatePriorToTime(error [%s])",
								e.getMessage()));
			}
		
			return timestamp;
		}
	
		@Override
		public long fetchTotalUsage(long pStartTimestamp, long pEndTimestamp, List<PlanConfig> pPlans, UsageFilterEnum pFilter,
				UsageCategoryEnum pUsageCategory)
		{
			long total = 0;
			
			// cachedTotal stays null for non-Data categories and for cache misses; whether it is
			// null later tells the log line if the cache answered.
			Long cachedTotal = null;
		
			//////////////////////////
			// Query for totals that match the filter criteria.
			//////////////////////////
		
				try
				{
					//////////////////////////
					// Query the cache
					//////////////////////////
					
						if (pUsageCategory == UsageCategoryEnum.Data)
						{
							// Only Data totals are cached, keyed by start, end, plans and filter;
							// on a miss the total is queried and stored under a PlanRangeKey
							// below.
							cachedTotal = getHelper().getCachedTotal(
									pStartTimestamp, pEndTimestamp, pPlans, pFilter);
						}
						
						if (cachedTotal != null)
						{
							total = cachedTotal.longValue();
						}
						else
						{
								/////////////////////////////
								// If the data didn't come from the cache then query
								/////////////////////////////
						
									final Dao<Usage, ? extends Object> usageQueryBuilder = getHelper().getUsageDao();
						
									final StringBuilder sb = new StringBuilder();
									
								/////////////////////////////
								// SELECT
								/////////////////////////////
								
									sb.append("SELECT ");
									
									// Voice rows are divided by 60 and rounded up to whole units
									// per row before summing: 61 gives CAST(1.0167 + 0.99) = 2, 60
									// gives CAST(1.99) = 1, and 0 gives 0. An excess under 0.6,
									// such as 60.3, still gives 1.
									if (UsageCategoryEnum.Voice.equals(pUsageCategory))
									{
										sb.append("SUM(CAST(u."); sb.append("ingress_usage"); sb.append(" / 60.0 + 0.99 as integer)) as ingress, ");
										sb.append("SUM(CAST(u."); sb.append("egress_usage"); sb.append(" / 60.0 + 0.99 as integer)) as egress ");
									}
									else
									{
										// Other categories sum the stored values unchanged.
										sb.append("SUM(u."); sb.append("ingress_usage"); sb.append(") as ingress, ");
										sb.append("SUM(u."); sb.append("egress_usage"); sb.append(") as egress ");
									}
									
								/////////////////////////////
								// FROM
								/////////////////////////////
								
									sb.append("FROM ");
									sb.append("usage as u"); sb.append(" ");
									sb.append("WHERE ");
									
									//////////////////////////
									// Filter on Usage:
									// 1.) Category
									// 2.) Wi-Fi exclusions
									//////////////////////////
						
										if (pUsageCategory == UsageCategoryEnum.Message)
										{
											// Message is matched through the Mms and Sms ordinals;
											// in this branch pFilter is not applied.
											sb.append("(u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Mms.ordinal()); sb.append(" ");
											sb.append("OR u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Sms.ordinal()); sb.append(")");
										}
										else
										{
											// Categories are stored by ordinal, so reordering
											// UsageCategoryEnum would change which rows this and
											// the other raw queries match.
											sb.append("u."); sb.append("usage_category"); sb.append(" = "); sb.append(pUsageCategory.ordinal());
											
											// usageFilterClause supplies its own leading AND, or
											// nothing for All.
											sb.append(usageFilterClause(pFilter));
										}
										
									//////////////////////////
									// Filter on Usage's date range
									//////////////////////////
						
										sb.append(" AND ");
										// Half-open range: start inclusive, end exclusive.
										sb.append("u."); sb.append("timestamp"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
										sb.append("AND u."); sb.append("timestamp"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
						
									//////////////////////////
									// Filter on Usage List of Plans
									//////////////////////////
						
										sb.append("AND ");
										// An empty plan list gives IN (), which SQLite treats as
										// matching no row, so the total is 0.
										sb.append(planConfigFilterClause("u.plan_config_id", pPlans, false));
						
							/////////////////////////////
							// Perform the query and validate the results
							/////////////////////////////
									
									final String[] result = usageQueryBuilder.queryRaw(sb.toString()).getFirstResult();
									
									if (result != null)
									{
										// SUM over no rows is NULL, so an empty range leaves the
										// total at 0; ingress and egress are added into one
										// number.
										if (result[0] != null && result[1] != null)
										{
											total += Long.parseLong(result[0]);
											total += Long.parseLong(result[1]);
										}
									}
							
							/////////////////////////////
							// Add the result to the cache
							/////////////////////////////
							
								if (pUsageCategory == UsageCategoryEnum.Data)
								{
									// The lock is the one processHourRollover holds while pruning.
									// cacheReady gates storing, so totals computed before the
									// helper marks the cache ready are not kept.
									final PersistentStoreHelper storeHelper = getHelper();
									
									synchronized (storeHelper.rangeCache)
									{
										if (storeHelper.cacheReady)
										{
											final CacheKey key = new PlanRangeKey(
													pStartTimestamp, pEndTimestamp, pPlans, pFilter);
											
											// A total of 0 is cached too, so an empty range is not
											// queried again until its key is pruned or the caches
											// are cleared.
											storeHelper.rangeCache.put(key, total);
											
											Log.format("cacheTotalUsage(%s => %d", key.key, total);
										}
									}
								}
						}

					//////////////////////////
					// Log the query results
					//////////////////////////
					
						Log.format("<--> fetchTotalUsage(%d,%d,%s => [%d], Cache [%s])",
								pStartTimestamp, pEndTimestamp, joinPlanConfigIds(pPlans), total,
								String.valueOf(cachedTotal != null));
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchTotalUsage(error [%s])",
									e.getMessage()));
				}
		
			//////////////////////////
			// Return the total
			//////////////////////////
		
				return total;
		}
		
	// ***********************
	// Raw usage queries
	// ***********************
		
		@Override
		public List<Usage> fetchRawUsage(final long pStartTimestamp, final long pEndTimestamp, final List<PlanConfig> pPlans,
				final UsageCategoryEnum pUsageCategory, final boolean requireLocation, final UsageFilterEnum filter,
				final boolean anyOfPlans)
		{
			List<Usage> list = new ArrayList<Usage>();
		
			//////////////////////////
			// Query for Usage entries that match the filter criteria.
			// Only the IDs are returned and the rows are then queried
			// one-by-one by their id.
			//////////////////////////
		
				try
				{
					///////////////////////////////
					// Query for the list of Usage IDs
					///////////////////////////////
							
						final StringBuilder sb = new StringBuilder();
						
						// SELECT
							sb.append("SELECT ");
							// Only ids are selected, and each row is loaded afterwards by
							// queryForId, so n results cost n + 1 queries.
							sb.append("id ");
							
						//////////////////////////
						// FROM
						//////////////////////////
							sb.append("FROM "); sb.append("usage"); sb.append(" ");
							
						//////////////////////////
						// WHERE
						//////////////////////////
							sb.append("WHERE ");
							sb.append("usage_category"); sb.append(" = "); sb.append(pUsageCategory.ordinal());
							
							// For this category ingress_usage holds a span length added to the
							// start timestamp, so a row is chosen by when it ends: timestamp +
							// ingress_usage must fall in [start, end), and zero-length rows are
							// skipped. Example: range 1000 to 2000, a row at 900 with span 300
							// ends at 1200 and is kept.
							if (pUsageCategory == UsageCategoryEnum.FaceTime)
							{
								sb.append(" AND ");
								sb.append("ingress_usage"); sb.append(" > 0");
							
									sb.append(" AND ");
									sb.append("timestamp"); sb.append(" + "); sb.append("ingress_usage"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
									sb.append("AND "); sb.append("timestamp"); sb.append(" + "); sb.append("ingress_usage"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
							}
							else
							{
								sb.append(" AND ");
								sb.append("timestamp"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
								sb.append("AND "); sb.append("timestamp"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
							}
								
							// Filter on Usage List of Plans
								sb.append("AND ");
								// anyOfPlans widens the filter to rows with no plan when one of
								// the plans is a non-roaming Wifi plan.
								sb.append(planConfigFilterClause("plan_config_id", pPlans, anyOfPlans));
								
							if (requireLocation)
							{
								sb.append(" AND ");
								// -1 is excluded as well as NULL, so rows stored with -1 count as
								// having no location.
								sb.append("location_id"); sb.append(" IS NOT NULL AND "); sb.append("location_id"); sb.append(" != -1");
							}
								
					///////////////////////////////
					// Execute the query. The converter needs access to the Usage
					// Dao in order to instantiate the row's Usage object.
					///////////////////////////////
						
						final String sql = sb.toString();
							
						list.addAll(
								getHelper().getUsageDao().queryRaw(
										sql,
										new RawRowMapper<Usage>()
										{
											public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException
											{
												final Usage row =
													getHelper().getUsageDao().queryForId(Integer.valueOf(resultColumns[0]));
												
												return row;
											}
										}
										).getResults()
								);
					
					//////////////////////////
					// Log the query results
					//////////////////////////
					
						Log.format("<--> fetchRawUsage(%d,%d,%s,%s,%s => [%d])",
								pStartTimestamp, pEndTimestamp, joinPlanConfigIds(pPlans),
								pUsageCategory.name(), String.valueOf(requireLocation),
								list.size());
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchRawUsage(error [%s])",
									e.getMessage()));
				}
				catch (Exception e)
				{
					Log.e("PersistentStoreManager",
						Log.format("<--> fetchRawUsage(error [%s])",
								e.getMessage()));
					
					// A non-SQL exception, such as a bad number in a column, makes the method
					// return an empty list rather than a partial one.
					list = new ArrayList<Usage>();
				}
		
			//////////////////////////
			// Return the list
			//////////////////////////
		
				return list;
		}
		
		@Override
		public List<Usage> fetchBucketedUsage(final long pStartTimestamp, final long pEndTimestamp, final List<PlanConfig> pPlans, IntervalTypeEnum pBucketType, int pBucketSize, UsageFilterEnum pFilter)
		{
			List<Usage> list = new ArrayList<Usage>();
		
			//////////////////////////
			// Query for usage that matches the filter criteria.
			//////////////////////////
		
				try
				{
					//////////////////////////
					// Calculate the bucket that each Usage entry falls into using
					// the following formula:
					//		{timestamp} - (({timestamp} + {offset})%{bucketSize})
					// 
					// The {offset} is derived from the start timestamp so that the
					// buckets line up with the time zone offset.
					//////////////////////////
		
						final long tzAroundUtc		 			= getTimeZoneOffset(pStartTimestamp);
						// Months have no fixed length: they are summed from day buckets below.
						final boolean monthly					= pBucketType == IntervalTypeEnum.Monthly;
						// Example with a zone at +2 hours and daily buckets: a row at 22:30 UTC
						// plus 7,200,000 leaves a remainder of 1,800,000 modulo 86,400,000, so it
						// lands in the bucket starting 22:00 UTC, which is local midnight. One
						// offset, taken at pStartTimestamp, serves every row. A bucket type other
						// than Hourly, Daily, Weekly or Monthly makes intervalToMillis throw
						// IllegalArgumentException, which is not caught here.
						final long clampedTimestampOffset 		= monthly ? intervalToMillis(IntervalTypeEnum.Daily, 1) : intervalToMillis(pBucketType, pBucketSize);
						
						// The doubled percent sign leaves SQL's modulo operator in the text, and
						// both numbers are written into the SQL as literals.
						final String clampedTimestampRawSql = English.format(
								"(u.timestamp - ((u.timestamp + %d)  %% %d))",
								tzAroundUtc, clampedTimestampOffset);
					
					/////////////////////////////
					// Query for usage that matches the filter criteria.
					/////////////////////////////
		
						final Dao<Usage, ? extends Object> usageQueryBuilder = getHelper().getUsageDao();
					
						
						final StringBuilder sb = new StringBuilder();
						
						/////////////////////////////
						// SELECT
						// 	- The usage's Timestamp minus the clamped timestamp which gives you the 'bucketed' Timestamp
						//  - The Ingress usage
						//  - The Egress usage
						/////////////////////////////
						
							sb.append("SELECT ");
							sb.append(clampedTimestampRawSql); sb.append(" as clamped_timestamp, ");
							sb.append("SUM(u.ingress_usage) as ingress, ");
							sb.append("SUM(u.egress_usage) as egress ");
							
						/////////////////////////////
						// FROM
						/////////////////////////////
						
							sb.append("FROM ");
							sb.append("usage as u"); sb.append(" ");
							sb.append("WHERE ");
							
							/////////////////////////////
							// Filter on Usage:
							// 1.) Category
							// 2.) Wi-Fi exclusions
							///////////////////////////// 
							
								sb.append("u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Data.ordinal());
								
							/////////////////////////////
							// Filter on Usage's date range
							/////////////////////////////
								
								sb.append(" AND ");
								sb.append("u."); sb.append("timestamp"); sb.append(" >= "); sb.append(pStartTimestamp); sb.append(" ");
								sb.append("AND u."); sb.append("timestamp"); sb.append(" < "); sb.append(pEndTimestamp); sb.append(" ");
							
							/////////////////////////////
							// Filter on Usage List of Plans
							/////////////////////////////
									
								sb.append("AND ");
								sb.append(planConfigFilterClause("u.plan_config_id", pPlans, false));
								
								// The flag clause follows the plan clause and brings its own
								// leading AND, or nothing for All.
								sb.append(usageFilterClause(pFilter));
								
							/////////////////////////////
							// 	Add GROUP BY clamped_timestamp
							/////////////////////////////
		        		
		        				sb.append(" GROUP BY clamped_timestamp");
		        				
		        	/////////////////////////////
		        	// Perform the query and use the converter to marshal each
		        	// raw row to a single result bean (Usage).
		        	/////////////////////////////
		        		
		        			final String sql = sb.toString();
		        			
							
							list.addAll(
									usageQueryBuilder.queryRaw(
											sql,
											new RawRowMapper<Usage>()
											{
													public Usage mapRow(String[] columnNames, String[] resultColumns)
													{
														////////////////////////
														// Temporarily store the row in a first class entity
														////////////////////////
														
															final Usage row = new Usage();
															
															// Column 0 is the bucket start, columns 1 and 2 the
															// summed ingress and egress. Every row is tagged
															// with the first plan of the list, or null when the
															// list is empty.
															row.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
															row.setUsageCategory(UsageCategoryEnum.Data);
															row.setPlanConfig(pPlans.size() > 0 ? pPlans.get(0) : null);
															row.setIngressUsage(Long.valueOf(resultColumns[1]));
															row.setEgressUsage(Long.valueOf(resultColumns[2]));
															
														return row;
													}
											}
											).getResults()
									);
							
							// The first day seen for a month becomes that month's row: its
							// timestamp moves to the month start and later days add their ingress
							// and egress to it. Example: days on the 3rd and 17th with ingress 10
							// and 5 give one month row with 15.
							if (monthly)
							{
								// Day buckets are added into the bucket of the month they start in
								final Map<Long, Usage> months = new LinkedHashMap<Long, Usage>();
								for (Usage day : list)
								{
									// clampDateToIntervalBoundary receives pBucketSize as the
									// interval count and returns the start boundary, which serves
									// as the map key.
									final long month = TimeUtils.clampDateToIntervalBoundary(day.getUsageTimestamp(), IntervalTypeEnum.Monthly, pBucketSize, null, BoundaryTypeEnum.StartBoundary).getTime();
									final Usage existing = months.get(month);
									if (existing == null)
									{
										day.setUsageTimestamp(new Date(month));
										months.put(month, day);
									}
									else
									{
										existing.addIngressUsage(day.getIngressUsage());
										existing.addEgressUsage(day.getEgressUsage());
									}
								}
								// months keeps insertion order, so the months come back in the
								// order their first day appeared in the query results.
								list = new ArrayList<Usage>(months.values());
							}
									
					/////////////////////////////
					// Log the query results
					/////////////////////////////

				    	Log.format("<--> fetchBucketedUsage(%d,%d,%s,%s,%d => [%d]",
				    			pStartTimestamp, pEndTimestamp, joinPlanConfigIds(pPlans),
				    			pBucketType.name(), pBucketSize, list.size());
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchBucketedUsage(error [%s])",
									e.getMessage()));
				}
		
			//////////////////////////
			// Return the list
			//////////////////////////
		
				return list;
		}
		
	// ***********************
	// App usage queries
	// ***********************
		
		
		@Override
		public List<Usage> fetchAppUsage(long pStartTimestamp, long pEndTimestamp, List<PlanConfig> pPlans, boolean isOnline, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilterEnum)
		{
			List<Usage> result = new ArrayList<Usage>();
			
			// Only Data and the duration category have queries; any other category returns an
			// empty list. isOnline is passed on as the flag that keeps only the top three apps
			// below the pseudo-app uid range.
			switch (usageCategory)
			{
				case Data:
					result = fetchAppDataUsage2(pStartTimestamp, pEndTimestamp, pPlans, isOnline, usageFilterEnum);
					break;
					
				case FaceTime:
					result = fetchAppFaceTimeUsage2(pStartTimestamp, pEndTimestamp, pPlans);
					break;
					
				default:
					break;
			}
			
			return result;
		}
		
	// ***********************
	// App usage in region queries
	// ***********************
		
		@Override
		public List<Usage> fetchAppUsageInRegion(final long startTimestamp, final long endTimestamp, final List<PlanConfig> plans, final boolean stripAppVersion, final UsageFilterEnum usageFilterEnum)
		{
			
			final List<Usage> list = new ArrayList<Usage>();
			
			//////////////////////////
			// Query for usage that matches the filter criteria.
			//////////////////////////
		
				try
				{
					/////////////////////////////
					// Query for usage that matches the filter criteria.
					/////////////////////////////
						
						final StringBuilder sb = new StringBuilder();
						
						/////////////////////////////
						// SELECT
						//  - The ingress usage
						//  - The egress usage
						//  - The app version id
						//  - The location id
						/////////////////////////////
						
							sb.append("SELECT ");
							// Rows are grouped by location, and also by app version unless
							// stripAppVersion is set. When it is set, column 2 still holds an
							// app_version_id from one row of the group, but it is not read.
							sb.append("SUM(u.ingress_usage), ");
							sb.append("SUM(u.egress_usage), ");
							sb.append("u.app_version_id, ");
							sb.append("u.location_id ");
							
						/////////////////////////////
						// FROM
						/////////////////////////////
						
							sb.append("FROM ");
							sb.append("usage as u"); sb.append(" ");
							
							sb.append("WHERE ");
							
							/////////////////////////////
							// Filter on Usage:
							// 1.) Category
							// 2.) Wi-Fi exclusions
							 
							
								sb.append("u."); sb.append("usage_category"); sb.append(" = "); sb.append(UsageCategoryEnum.Data.ordinal());
								
							/////////////////////////////
							// Filter on Usage being tied to an AppVersion and a Location
							/////////////////////////////
								
								sb.append(" AND ");
								// Only rows tied to both an app version and a real location count;
								// -1 is treated like NULL.
								sb.append("u."); sb.append("app_version_id"); sb.append(" IS NOT NULL");
								
								sb.append(" AND ");
								sb.append("u."); sb.append("location_id"); sb.append(" IS NOT NULL AND "); sb.append("u."); sb.append("location_id"); sb.append(" != -1");
								
							/////////////////////////////
							// Filter on Usage's date range
							/////////////////////////////
								
								sb.append(" AND ");
								sb.append("u."); sb.append("timestamp"); sb.append(" >= "); sb.append(startTimestamp); sb.append(" ");
								sb.append("AND u."); sb.append("timestamp"); sb.append(" < "); sb.append(endTimestamp); sb.append(" ");
							
							/////////////////////////////
							// Filter on Usage List of Plans
							/////////////////////////////
									
								sb.append("AND ");
								sb.append(planConfigFilterClause("u.plan_config_id", plans, false));
								
								sb.append(usageFilterClause(usageFilterEnum));
		                
		                	/////////////////////////////
		                	// Add GROUP BY for each location, plus app version unless it is stripped
		                	/////////////////////////////
		                		
		                		 sb.append(" GROUP BY u."); 
		                		 sb.append("location_id");
		                		 
		                		 if(!stripAppVersion)
		                		 {
		                		 sb.append(", u."); 
		                		 sb.append("app_version_id");
		                		 }
		        		
		        	/////////////////////////////
		        	// Convert the raw Usage result to 'Usage' bean
		        	/////////////////////////////
		        		
		        			final String sql = sb.toString();
		        			
		        			// These per-call maps keep each AppVersion and Location to one
		        			// queryForId however many groups share it; the version map is not
		        			// created when versions are stripped.
		        			final Map<Integer, AppVersion> appVersionMap = stripAppVersion ? null : new HashMap<Integer, AppVersion>();
		        			final Map<Integer, Location> locationMap = new HashMap<Integer, Location>();
							
							list.addAll(
									getHelper().getUsageDao().queryRaw(
											sql,
											new RawRowMapper<Usage>()
											{
													public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException
													{
														////////////////////////
														// Temporarily store the row in a first class entity
														////////////////////////
															final Usage row = new Usage();
															
														/////////////////////////////
														// Set the properties of the usage instance and return it
														/////////////////////////////
														
															row.setUsageTimestamp(new Date(startTimestamp));
															// Every row is stamped with startTimestamp, since
															// grouping removes the individual times; the plan is
															// the first of the list, or null when it is empty.
															row.setUsageCategory(UsageCategoryEnum.Data);
															row.setPlanConfig(plans.size() > 0 ? plans.get(0) : null);
															row.setIngressUsage(Long.valueOf(resultColumns[0]));
															row.setEgressUsage(Long.valueOf(resultColumns[1]));
															
															if (!stripAppVersion)
															{
																final int key = Integer.valueOf(resultColumns[2]);
																
																AppVersion value = appVersionMap.get(key);
																
																if (value == null)
																{
																	value = getHelper().getAppVersionDao().queryForId(key);
																	appVersionMap.put(key, value);
																}
																
																row.setAppVersion(value);
															}
															
															// Column 3 is the location id; it is never NULL here
															// because the WHERE clause removed such rows.
															final int key = Integer.valueOf(resultColumns[3]);
																
															Location value = locationMap.get(key);
															
															if (value == null)
															{
																value = getHelper().getLocationDao().queryForId(key);
																locationMap.put(key, value);
															}
															
															row.setLocation(value);
															
														return row;
													}
											}
											).getResults()
									);
									
					/////////////////////////////
					// Log the query results
					/////////////////////////////

				    	Log.format("<--> fetchUsageInRegion(%d,%d,%s,%s => [%d]",
				    			startTimestamp, endTimestamp, joinPlanConfigIds(plans),
				    			String.valueOf(stripAppVersion), list.size());
				}
				catch (SQLException e)
				{
					Log.e("PersistentStoreManager",
							Log.format("<--> fetchUsageInRegion(error [%s])",
									e.getMessage()));
				}
		
			return list;
		}
		
		

    /**
     * Groups Data usage with non-zero traffic in [start, end) by timestamp, plan, mobile network,
     * Wi-Fi id, radio technology, public flag and app version, ordered by time. COALESCE turns
     * missing Wi-Fi ids and radio values into 0 so they group together, and pub is the network's
     * public flag only for Wifi-mode plans. The location column is the lowest-id located row among
     * all usage with that exact timestamp; offsets in a group reduce to their maximum.
     */
    @Override
    /** Gets the data usage for reporting as an array list.
     */
    public List<Usage> fetchDataUsageForReporting(long startTimestamp, long endTimestamp)
    {
    	List<Usage> dataPoints = new ArrayList<Usage>();
    	try
    	{
    		String sql = "SELECT u.timestamp, u.plan_config_id, u.mobile_network_id, " +
    		        "COALESCE(u.wifi_network_id, 0) AS wifi_id, COALESCE(u.radio_access_technology, 0) AS rat, " +
	    		    "CASE WHEN pc.plan_mode_type = 'Wifi' THEN COALESCE(wn.is_public, 0) ELSE 0 END AS pub, " +
    		        "u.app_version_id, " +
	    		    "(SELECT u2.location_id FROM usage u2 WHERE u.timestamp = u2.timestamp " +
	    		        "AND u2.location_id IS NOT NULL ORDER BY u2.id LIMIT 1), " +
	    		    "SUM(u.ingress_usage), SUM(u.egress_usage), MAX(u.time_zone_offset) " +
	    		    "FROM usage AS u " +
	    		    "INNER JOIN plan_config AS pc ON u.plan_config_id=pc.id " +
	    		    "LEFT JOIN wifi_network AS wn ON u.wifi_network_id=wn.id " +
	    		    "WHERE u.usage_category="+UsageCategoryEnum.Data.ordinal()+" AND u.timestamp >= " + startTimestamp + " AND u.timestamp < " + endTimestamp + " " +
	    		    "AND (u.ingress_usage > 0 OR u.egress_usage > 0) " +
	    		    "GROUP BY u.timestamp, u.plan_config_id, u.mobile_network_id, wifi_id, rat, pub, u.app_version_id " +
	    		    "ORDER BY u.timestamp";
    		// These maps cache loaded entities by id for this call only, so rows that share a
    		// plan, version, network or location cost one query each.
    		final Map<Integer, PlanConfig> planConfigs = new HashMap<Integer, PlanConfig>();
    		final Map<Integer, AppVersion> appVersions = new HashMap<Integer, AppVersion>();
    		final Map<Integer, MobileNetwork> mobileNetworks = new HashMap<Integer, MobileNetwork>();
    		final Map<Integer, Location> locations = new HashMap<Integer, Location>();
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
    			@Override
    			public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
    				Usage dataPoint = new Usage();
    				dataPoint.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
    				// countryCode holds the plan_config_id from column 1.
    				int countryCode = Integer.valueOf(resultColumns[1]);
    				PlanConfig planConfig = planConfigs.get(countryCode);
    				if (planConfig == null) {
                        planConfig = getHelper().getPlanConfigDao().queryForId(countryCode);
                        planConfigs.put(countryCode, planConfig);
                    }
    				dataPoint.setPlanConfig(planConfig);
    				// Column 4 is the radio technology ordinal, 0 when the row had none, and
    				// indexes RatEnum.values() directly.
    				dataPoint.setRadioAccessTechnology(RatEnum.values()[Integer.valueOf(resultColumns[4])]);
    				
		               // The WifiNetwork is a detached object carrying only the id from column 3,
		               // 0 when there is none, and the public flag from column 5; it is not loaded
		               // from the database.
		               WifiNetwork wn = new WifiNetwork();
		               wn.setIsPublic(Integer.valueOf(resultColumns[5]) > 0);
		               wn.setId(Integer.valueOf(resultColumns[3]));
		               dataPoint.setWifiNetwork(wn);
		               
		               String appVersionId = resultColumns[6];
		               // Column 6 is empty when the usage has no app version, and the data point
		               // then carries none.
		               if (!StringUtil.isEmpty(appVersionId)) {
		            	   int appVersionIdInt = Integer.valueOf(appVersionId);
		                   AppVersion appVersion = appVersions.get(appVersionIdInt);
		                   if (appVersion == null) {
		                       appVersion = getHelper().getAppVersionDao().queryForId(appVersionIdInt);
		                       appVersions.put(appVersionIdInt, appVersion);
		                   }
		                   dataPoint.setAppVersion(appVersion);
		               }
		               // -1 stands for a missing mobile network
		               int mobileNetworkId = StringUtil.isEmpty(resultColumns[2]) ? -1 : Integer.valueOf(resultColumns[2]);
		               MobileNetwork mobileNetwork = mobileNetworks.get(mobileNetworkId);
		               if (mobileNetwork == null) {
		            	   // A missing network becomes a placeholder with id -1 and mcc and mnc
		            	   // set to '-1', cached under -1 so every such row shares one object.
		            	   if (mobileNetworkId == -1) {
		            	       mobileNetwork = new MobileNetwork();
		            	       mobileNetwork.setId(mobileNetworkId);
		            	       mobileNetwork.setMcc("-1");
		            	       mobileNetwork.setMnc("-1");
		            	   } else {
		            	       mobileNetwork = getHelper().getMobileNetworkDao().queryForId(mobileNetworkId);
		            	   }
		                   mobileNetworks.put(mobileNetworkId, mobileNetwork);
		               }
		               dataPoint.setMobileNetwork(mobileNetwork);
		               
		               // -1 stands for a missing location
		               int locationId = StringUtil.isEmpty(resultColumns[7]) ? -1 : Integer.valueOf(resultColumns[7]);
		               Location location = locations.get(locationId);
		               // No placeholder is made for a missing location; the data point's location
		               // stays null.
		               if (location == null && locationId != -1) {
		            	   location = getHelper().getLocationDao().queryForId(locationId);
		            	   locations.put(locationId, location);
		               }
		               dataPoint.setLocation(location);
		               
		               dataPoint.setIngressUsage(Long.valueOf(resultColumns[8]));
		               dataPoint.setEgressUsage(Long.valueOf(resultColumns[9]));
		               // Column 10 is the maximum time_zone_offset in the group.
		               dataPoint.setTimeZoneOffset(Integer.valueOf(resultColumns[10]));
		               dataPoint.setUsageCategory(UsageCategoryEnum.Data);
		               
		               return dataPoint;
    			}
    		};
    		dataPoints.addAll(getHelper().getUsageDao().queryRaw(sql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchDataUsageForReporting(%d,%d => [%d])", startTimestamp, endTimestamp, dataPoints.size());
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> fetchDataUsageForReporting(error [%s])", e.getMessage()));
    	}
    	
    	return dataPoints;
    }

    @Override
    /** Returns an integer representing the number of times the specified app has been opened within the specified time range.
     */
	public int fetchAppOpenCountsForUid(long uid, long startTimestamp, long endTimestamp) {
    	int result = 0;
    	try
    	{
    		// Counts rows of the duration category for apps with this uid that overlap the range:
    		// they start before the end and end after the start. Example: range 1000 to 2000, a
    		// row at 800 with span 300 ends at 1100 and counts, while one ending exactly at 1000
    		// does not.
    		String sql = "SELECT COUNT(*) FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id " +
					"LEFT JOIN app as a on av.app_id=a.id WHERE u.usage_category = " + UsageCategoryEnum.FaceTime.ordinal() + 
					" AND a.uid = " + uid + " AND u.timestamp < " + endTimestamp + " AND u.timestamp + u.ingress_usage > " + startTimestamp;
    		String [] counts = getHelper().getUsageDao().queryRaw(sql).getFirstResult();
    		// COUNT always yields one row, so 0 is either the real count or the result of an
    		// error.
    		result = (counts != null && counts[0] != null) ? Integer.parseInt(counts[0]) : 0;
    		Log.format("<--> fetchAppOpenCountsForUid(%d,%d,%d => [%d]", startTimestamp, endTimestamp, uid, result);
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> fetchAppOpenCountsForUid(error [%s])", e.getMessage()));
    	}
    	
		return result;
	}

	@Override
	public List<Usage> fetchAppDaysRunningForReporting(long startTimestamp, long endTimestamp) {
    	List<Usage> result = new ArrayList<Usage>();
    	try
    	{
    		// Clamp the start and end timestamps to day boundaries.
    		long localizedStartTimestamp = startTimestamp - startTimestamp % 86400000L;
    		// The modulo works in UTC: a day and a half, 129,600,000, becomes 86,400,000. Because
    		// the range below is end-exclusive, the clamped end's own day is not included.
    		long localizedEndTimestamp = endTimestamp - endTimestamp % 86400000L;
    		// Rows are then grouped into local days with the zone offset at the clamped start,
    		// using the same bucket formula as fetchBucketedUsage.
    		String clampedTimestamp = English.format("(u.timestamp - ((u.timestamp + %d) " +
    				" %% %d)) as clamped_timestamp, ", getTimeZoneOffset(localizedStartTimestamp), 86400000L);
    		// domestic_plan_id is the non-roaming Mobile plan of the subscriber owning the row's
    		// plan, so that subscriber's rows share one plan key. Groups are per domestic plan,
    		// app uid and local day, newest day first, and only rows with flag bit 4 count.
    		// MAX(av.id) picks the highest version id of the day, while time_zone_offset, flags
    		// and backfill_period come from one row of each group.
    		String sql = "SELECT " +
    				English.format("(SELECT p2.id FROM plan_config p2 LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id " +
    						"WHERE s2.id = s.id AND p2.is_roaming = 0 AND p2.plan_mode_type = '%s') as domestic_plan_id, ", PlanModeTypeEnum.Mobile.name()) +
					"MAX(av.id) as app_version_id, a.uid as uid, " + clampedTimestamp + "u.time_zone_offset as time_zone_offset, u.flags as flags, u.backfill_period as backfill_period " +
    				"FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id " +
    				"LEFT JOIN app as a on av.app_id=a.id LEFT JOIN plan_config as p on p.id = u.plan_config_id " +
					"LEFT JOIN mobile_subscriber as s on s.id = p.mobile_subscriber_id " +
    				"WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() + " AND u.app_version_id IS NOT NULL" +
    				" AND u.timestamp >= " + localizedStartTimestamp + " AND u.timestamp < " + localizedEndTimestamp +
					English.format(" AND u.flags & %d <> 0", (byte) 4) +
    				" GROUP BY domestic_plan_id, uid, clamped_timestamp ORDER BY clamped_timestamp DESC ";
    		final Map<Integer, PlanConfig> planConfigs = new HashMap<Integer, PlanConfig>();
    		final Map<Integer, AppVersion> appVersions = new HashMap<Integer, AppVersion>();
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
    			@Override
    			public Usage mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
    				Usage item = new Usage();
    				
    				// Column 3 is the local-day bucket start.
    				item.setUsageTimestamp(new Date(Long.valueOf(resultColumns[3])));
    				
		               String appVersionId = resultColumns[1];
		               if (!StringUtil.isEmpty(appVersionId)) {
		            	   int appVersionIdInt = Integer.valueOf(appVersionId);
		                   AppVersion appVersion = appVersions.get(appVersionIdInt);
		                   if (appVersion == null) {
		                       appVersion = getHelper().getAppVersionDao().queryForId(appVersionIdInt);
		                       appVersions.put(appVersionIdInt, appVersion);
		                   }
		                   item.setAppVersion(appVersion);
		               }
		               
		               // Column 0 is domestic_plan_id. Integer.valueOf throws
		               // NumberFormatException when it is NULL, which happens when the subscriber
		               // has no such plan, and that exception is not an SQLException, so it leaves
		               // the method.
		               int countryCode = Integer.valueOf(resultColumns[0]);
		               PlanConfig planConfig = planConfigs.get(countryCode);
		               if (planConfig == null) {
		            	   planConfig = getHelper().getPlanConfigDao().queryForId(countryCode);
		            	   planConfigs.put(countryCode, planConfig);
		               }
		               item.setPlanConfig(planConfig);
		               item.setTimeZoneOffset(Integer.valueOf(resultColumns[4]));
		               // The flags come from one row of the group, which has bit 4 set because of
		               // the filter.
		               item.setFlags(Long.valueOf(resultColumns[5]));
		               // Rows written without a backfill have no backfill_period
		               item.setBackfillPeriod(resultColumns[6] == null ? 0 : Integer.valueOf(resultColumns[6]));
		               item.setUsageCategory(UsageCategoryEnum.Data);
		               
		               return item;
    			}
    		};
    		result.addAll(getHelper().getUsageDao().queryRaw(sql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchAppDaysRunningForReporting(%d,%d => [%d])", localizedStartTimestamp, localizedEndTimestamp, result.size());
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> fetchAppDaysRunningForReporting(error [%s])", e.getMessage()));
    	}
    	
		return result;
	}

	@Override
	public boolean importLegacyUsageData(List<LegacyUsageItem> legacyUsageList, PersistentContext persistentContext) {
    	boolean dataImported = false;
    	
    	try {
    	    // ImportLegacyUsageTask runs inside one transaction, so a failure anywhere rolls back
    	    // every imported row and the method returns false.
    	    dataImported = ((Boolean) TransactionManager.callInTransaction(getHelper().getConnectionSource(),
					    	                                new ImportLegacyUsageTask(this, legacyUsageList, persistentContext))).booleanValue();
    	}
    	catch(SQLException e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> importLegacyUsageData(error [%s])", e.getMessage()));
    	}
    	
    	return dataImported;
	}

	/** Returns a list of all telephony (sms, mms, voice, message) usage points
	 *  @return List of all telephony usage points in persistence storage
	 */
	@Override
	public List<Usage> fetchAllTelephonyUsage()
	{
		List<Usage> usagePoints = null;
		
		try
		{
			QueryBuilder<Usage, Integer> builder = getHelper().getUsageDao().queryBuilder();
			// The four categories are chained with or(), matching rows of any of them across all
			// time and plans.
			builder.where()
			.eq("usage_category", UsageCategoryEnum.Voice)
			.or().eq("usage_category", UsageCategoryEnum.Sms)
			.or().eq("usage_category", UsageCategoryEnum.Mms)
			.or().eq("usage_category", UsageCategoryEnum.Message);
			
			usagePoints = builder.query();
			
			Log.format("<--> fetchAllTelephonyUsage(%d)", usagePoints.size());
		}
		catch(SQLException e)
		{
			// On error the result is replaced by an empty list, so callers never receive null.
			usagePoints = new ArrayList<Usage>();
			Log.e("PersistentStoreManager", Log.format("<--> fetchAllTelephonyUsage(SQLException [%s])",e.getMessage()));
		}
		
		return usagePoints;
	}

    @Override
    /** Returns an array list of telephony usage points of the given categories
     * 
     * @param fromTime Time to start scanning
     * @param toTime Time to stop scanning at
     * @param fetchReceived If true, fetch ingress usage
     * @param fetchOutgoing If true, fetch egress usage
     * @param number Number to fetch usage for. If null, do not make number a criterium
     * @param usageCategories Varargs listing which UsageCategoryEnum values are desired. If empty or null, an empty list is returned
     * @return array list of telephony usage points
     */
    public List<Usage> fetchTelephonyUsage(Date fromTime, Date toTime, boolean fetchReceived, boolean fetchOutgoing, PhoneNumber number, UsageCategoryEnum... usageCategories)
    {
    	List<Usage> usagePoints = null;
    	
    	// Returns an empty list without querying when neither direction is asked for or no
    	// category is given.
    	if ((!fetchReceived && !fetchOutgoing) || usageCategories == null || usageCategories.length == 0)
    	{
    		usagePoints = new ArrayList<Usage>();
    	}
    	else
    	{

	    	try
			{
	    		QueryBuilder<Usage, Integer> usageQueryBuilder = getHelper().getUsageDao().queryBuilder();
				Where<Usage, Integer> usageWhere = usageQueryBuilder.where();
	    		
				// One eq clause per category is added, then or(n) folds the last n into a single
				// OR group before the time bounds are joined with AND. Example: Sms and Mms give
				// (Sms OR Mms) AND the two time bounds.
				for(int i = 0; i < usageCategories.length; i++)
				{
					usageWhere.eq("usage_category", usageCategories[i]);
				}
				
				// Both time bounds are inclusive here (ge and le), unlike the half-open ranges
				// elsewhere in this class.
				usageWhere.or(usageCategories.length).and()
					.ge("timestamp", fromTime).and()
					.le("timestamp", toTime);
				
				// A number without a stored id, 0 or less, is ignored rather than matched.
				if (number != null && number.getId() > 0)
					usageWhere.and().eq("phone_number_id", number.getId());
					
				
				// The direction filter applies only when exactly one direction is asked for;
				// asking for both adds no ingress or egress test.
				if (fetchReceived && !fetchOutgoing)
					usageWhere.and().gt("ingress_usage", 0);
				if (fetchOutgoing && !fetchReceived)
					usageWhere.and().gt("egress_usage", 0);

				new StringBuilder("Query for fetching telephony usage: ").append(usageQueryBuilder.toString());
				
				usagePoints = usageQueryBuilder.query();
				
				Log.format("<--> fetchTelephonyUsage(%d)", usagePoints.size());
			}
			catch(SQLException e)
			{
				usagePoints = new ArrayList<Usage>();
				Log.e("PersistentStoreManager", Log.format("<--> fetchTelephonyUsage(SQLException [%s])",e.getMessage()));			
			}
    	}
    	
		return usagePoints;
    }

	@Override
	public List<Usage> fetchBucketedTelephonyUsage(long startTimestamp,
			long endTimestamp, IntervalTypeEnum interval, int intervalValue,
			PhoneNumber phoneNumber, UsageCategoryEnum... usageCategories) {
    	List<Usage> result = new ArrayList<Usage>();
    	if (usageCategories == null || usageCategories.length == 0) {
    		return result;
    	}
    	
    	try
    	{
    		// Buckets align to local time with the offset at startTimestamp. intervalToMillis
    		// throws IllegalArgumentException for types other than Hourly, Daily and Weekly, and
    		// that exception is not caught here.
    		long timeZone = getTimeZoneOffset(startTimestamp);
    		long intervalInMillis = intervalToMillis(interval, intervalValue);
    		
			String bucketSql = buildTelephonyUsageBucketSql(startTimestamp, endTimestamp, timeZone, intervalInMillis, phoneNumber, usageCategories);
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
				@Override
				public Usage mapRow(String[] columnNames, String[] resultColumns)
						throws SQLException {
					Usage time = new Usage();
	               time.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
	               // Column 3 holds a usage_category ordinal turned back into the enum. The SQL
	               // groups by bucket only, so with several categories each bucket row sums all of
	               // them and column 3 gives the category of one of its rows.
	               time.setUsageCategory(UsageCategoryEnum.values()[Integer.valueOf(resultColumns[3])]);
	               time.setIngressUsage(Long.valueOf(resultColumns[1]));
	               time.setEgressUsage(Long.valueOf(resultColumns[2]));
	               return time;
				}
    		};
    		result.addAll(getHelper().getUsageDao().queryRaw(bucketSql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchBucketedTelephonyUsage(%d,%d,%s,%s => [%d]", startTimestamp, endTimestamp, interval.name(), intervalValue, result.size());
    	} catch(SQLException e) {
    		Log.e("PersistentStoreManager", Log.format("<--> fetchBucketedTelephonyUsage(error [%s])", e.getMessage()));
    	}
    	return result;
    }
	
	@Override
	public List<Usage> fetchBucketedVoiceUsage(long startTimestamp,
			long endTimestamp, IntervalTypeEnum interval, int intervalValue) {
    	List<Usage> result = new ArrayList<Usage>();

    	try
    	{
    		long timeZone = getTimeZoneOffset(startTimestamp);
    		long intervalInMillis = intervalToMillis(interval, intervalValue);
    		
			// Same bucket query as fetchBucketedTelephonyUsage, fixed to Voice with no phone
			// filter; the values are summed without rounding.
			String bucketSql = buildTelephonyUsageBucketSql(startTimestamp, endTimestamp, timeZone, intervalInMillis, null, UsageCategoryEnum.Voice);
    		RawRowMapper<Usage> mapper = new RawRowMapper<Usage>() {
				@Override
				public Usage mapRow(String[] columnNames, String[] resultColumns)
						throws SQLException {
					Usage time = new Usage();
	               time.setUsageTimestamp(new Date(Long.valueOf(resultColumns[0])));
	               time.setUsageCategory(UsageCategoryEnum.values()[Integer.valueOf(resultColumns[3])]);
	               time.setIngressUsage(Long.valueOf(resultColumns[1]));
	               time.setEgressUsage(Long.valueOf(resultColumns[2]));
	               return time;
				}
    		};
    		result.addAll(getHelper().getUsageDao().queryRaw(bucketSql, (RawRowMapper<Usage>)mapper).getResults());
    		Log.format("<--> fetchBucketedTelephonyUsage(%d,%d,%s,%s => [%d]", startTimestamp, endTimestamp, interval.name(), intervalValue, result.size());
    	} catch(SQLException e) {
    		Log.e("PersistentStoreManager", Log.format("<--> fetchBucketedTelephonyUsage(error [%s])", e.getMessage()));
    	}
    	return result;
    }
	
	@Override
	public List<RecommenderUsage> getDataUsageCursorForPlanRecommendation(
			long startTimestamp, long endTimestamp, List<String> zeroRatedPackages) {
		Cursor cursor = null;
		List<RecommenderUsage> result = new ArrayList<RecommenderUsage>();
		
		try  {
			// Reads through a raw SQLiteDatabase cursor instead of a DAO; the cursor is closed in
			// finally on every path.
			SQLiteDatabase db = getHelper().getReadableDatabase();
			StringBuilder builder = new StringBuilder();
			String[] selectionArgs = null;
			
			// Millisecond timestamps are divided by 1000 and shifted by time_zone_offset before
			// strftime, so the offset is added as seconds and weekday ('0' for Sunday to '6') and
			// hour ('00' to '23') are local values.
			builder.append("SELECT ")
			.append(" SUM(u.ingress_usage) AS ")
			.append("ingress_usage")
			.append(", SUM(u.egress_usage) AS ")
			.append("egress_usage")
			.append(", strftime('%w', (u.timestamp / 1000) + u.time_zone_offset, 'unixepoch') AS ")
			.append("weekday")
			.append(", strftime('%H', (u.timestamp / 1000) + u.time_zone_offset, 'unixepoch') AS ")
			.append("hour");

			// Each zero-rated package becomes a ? placeholder bound from selectionArgs, so names
			// need no quoting; for example two packages give IN (?, ?). Apps outside the list, and
			// every app when the list is empty or null, are reported as 'misc'.
			if (zeroRatedPackages != null && zeroRatedPackages.size() > 0)
			{
				selectionArgs = zeroRatedPackages.toArray(new String[zeroRatedPackages.size()]);
				builder.append(", (CASE WHEN a.package_name IN (")
				.append(TextUtils.join(", ", Collections.nCopies(zeroRatedPackages.size(), "?")))
				.append(") THEN a.package_name ELSE 'misc' END) AS ")
				.append("zero_rated_app");				
			}
			else
			{
				builder.append(String.format(", '%s' AS %s", "misc", "zero_rated_app"));
			}
			
			// The inner joins drop usage rows without a mobile network, app version, app or plan;
			// only Mobile and Roaming plan modes count.
			builder.append(String.format(", mcc AS %s ", "mcc"))
			.append("FROM usage u ")
			.append(" JOIN mobile_network AS mn ON mn.id = u.mobile_network_id " )
			.append(" JOIN app_version AS av ON av.id = u.app_version_id ")
			.append(" JOIN app AS a ON a.id = av.app_id ")
			.append(" JOIN plan_config AS pc ON pc.id = u.plan_config_id ")
			.append("WHERE u.usage_category = ")
			.append(UsageCategoryEnum.Data.ordinal())
			.append(" AND pc.plan_mode_type IN ('")
			.append(PlanModeTypeEnum.Mobile.name())
			.append("','")
			.append(PlanModeTypeEnum.Roaming.name())
			.append("') AND u.timestamp >= ")
			.append(startTimestamp)
			.append(" AND u.timestamp < ")
			.append(endTimestamp)
			.append(" GROUP BY mcc, zero_rated_app, weekday, hour");

			builder.append(" ORDER BY mcc, zero_rated_app, weekday, hour");
			
			cursor = db.rawQuery(builder.toString(), selectionArgs);

			if (cursor.moveToFirst()){
				 while (cursor.isAfterLast() == false) {
					 // Cursor columns are 0 ingress, 1 egress, 2 weekday, 3 hour, 4 zero-rated app
					 // and 5 mcc. The constructor receives egress, ingress, mcc, app, weekday and
					 // the hour parsed to int, in that order.
					 RecommenderUsage usage = new RecommenderUsage(
					 cursor.getLong(1), 
					 cursor.getLong(0), 
					 cursor.getString(5),
					 cursor.getString(4), 
					 cursor.getInt(2), 
					 Integer.parseInt(cursor.getString(3))
					 );
					 result.add(usage);
				     cursor.moveToNext();
				 }
				}
		} 
		catch(Exception e)
    	{
    		Log.e("PersistentStoreManager", Log.format("<--> getDataUsageCursorForPlanRecommendation(error [%s])", e.getMessage()));
    	}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
				
		return result;
	}

    @Override
    public List<RecommenderUsage> getTelephonyUsageCursorForPlanRecommendation(
            long startMoment, long endMoment, int division,
            UsageCategoryEnum category) {
        List<RecommenderUsage> bins = new ArrayList<>();
        // Only Voice, Sms, Mms and Message are accepted; any other category, including null,
        // produces an error log and an empty list.
        if (UsageCategoryEnum.Voice.equals(category) || UsageCategoryEnum.Sms.equals(category) || UsageCategoryEnum.Mms.equals(category) || UsageCategoryEnum.Message.equals(category)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getHelper().getReadableDatabase();
                double dDivision = (double)division;

                StringBuilder statement = new StringBuilder();
                statement.append("SELECT ");

                // Scale each usage row down by the division, rounding up
                if (dDivision > 1.0) {
                    // Example with division 60: a row of 61 gives CAST(1.0167 + 0.99) = 2 and a
                    // row of 60 gives 1. A division of 1 or less sums the raw values instead.
                    statement.append("SUM(CAST(u.ingress_usage / ");
                    statement.append(dDivision);
                    statement.append(" + 0.99 as integer)) AS ");
                    statement.append("ingress_usage");
                    statement.append(", SUM(CAST(u.egress_usage / ");
                    statement.append(dDivision);
                    statement.append(" + 0.99 as integer)) AS ");
                    statement.append("egress_usage");
                } else {
                    statement.append("SUM(u.ingress_usage) AS ");
                    statement.append("ingress_usage");
                    statement.append(", SUM(u.egress_usage) AS ");
                    statement.append("egress_usage");
                }

                statement.append(", strftime('%w', ((u.timestamp / 1000) + u.time_zone_offset), 'unixepoch') AS ");
                statement.append("weekday");

                statement.append(", strftime('%H', ((u.timestamp / 1000) + u.time_zone_offset), 'unixepoch') AS ");
                statement.append("hour");

                statement.append(", pn.id AS ");
                statement.append("phone_number_id");

                statement.append(String.format(", mcc AS %s ", "mcc"));

                // The inner join with phone_number drops rows without a number, while the left
                // join keeps rows without a mobile network, whose mcc is then NULL.
                statement.append(" FROM usage AS u JOIN phone_number AS pn ON u.phone_number_id = pn.id ");

                statement.append(" LEFT JOIN mobile_network AS mn ON mn.id = u.mobile_network_id ");

                statement.append("WHERE u.timestamp >= ");
                statement.append(startMoment);
                statement.append(" AND u.timestamp < ");
                statement.append(endMoment);

                // Message expands to the Sms and Mms ordinals.
                if (UsageCategoryEnum.Message.equals(category)) {
                    statement.append(" AND u.usage_category IN");
                    statement.append(" (");
                    statement.append(UsageCategoryEnum.Sms.ordinal());
                    statement.append(", ");
                    statement.append(UsageCategoryEnum.Mms.ordinal());
                    statement.append(")");

                } else {
                    statement.append(" AND u.usage_category = ");
                    statement.append(category.ordinal());
                }

                // Short codes and toll-free numbers are excluded from the bins.
                statement.append(" AND pn.is_short_code = 0 ");
                statement.append(" AND pn.is_toll_free = 0 ");

                // Groups by number, weekday and hour; mcc is not grouped, so SQLite takes it from
                // one row of each group.
                statement.append("GROUP BY pn.number, ");
                statement.append("weekday");
                statement.append(", ");
                statement.append("hour");

                cursor = db.rawQuery(statement.toString(), null);
                RecommenderUsage bin;
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Column 4 is the phone number id read as an int, passed where the data
                        // query passes the app name.
                        bin = new RecommenderUsage(cursor.getLong(1), cursor.getLong(0), cursor.getString(5), cursor.getInt(4), cursor.getInt(2), Integer.parseInt(cursor.getString(3)));
                        bins.add(bin);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, Log.format("<--> getTelephonyUsageCursorForPlanRecommendation(error [%s])", ex.getMessage()));
            } finally {
                if (null != cursor) cursor.close();
            }
        } else {
            Log.e(TAG, "Unsupported UsageCategoryEnum: " + (category == null ? "null" : category.name()));
        }

        return bins;
    }

	@Override
	public long fetchFirstUsageMoment(Date after)
	{
		long firstUsageMoment = -1;
		try 
		{
            DefaultPlanConfigProvider configProvider = new DefaultPlanConfigProvider(this.engine.getHostingService());
            // The Mobile plan comes from DefaultPlanConfigProvider, not from the database. get(0)
            // throws IndexOutOfBoundsException when the provider returns no Mobile config, and
            // that exception is not caught.
            IPlanConfig planConfig = configProvider.getPlanConfigsForMode(PlanModeTypeEnum.Mobile).get(0);

			QueryBuilder queryBuilder =	getHelper().getUsageDao().queryBuilder();
			queryBuilder.selectRaw("MIN(timestamp)");  
			// Only Data rows of that plan at or after 'after' count; MIN yields NULL when there
			// are none, which is reported as -1.
			queryBuilder.where().eq("usage_category", UsageCategoryEnum.Data).and().ge("timestamp", after).and().eq("plan_config_id", planConfig.getId());
			GenericRawResults<String[]> result =	(GenericRawResults<String[]>) getHelper().getUsageDao().queryRaw(queryBuilder.prepareStatementString());
			String[] results =	result.getFirstResult();
			
			if(results != null && results[0] != null)	firstUsageMoment = Long.parseLong(results[0]);
			else firstUsageMoment = -1;	
			
			Log.format("<--> fetchFirstUsageMoment(%s)", firstUsageMoment);
		} 
		catch (SQLException e) 
		{
			Log.e(TAG, Log.format("<--> fetchFirstUsageMoment(error [%s])", e.getMessage()));
		}
		return firstUsageMoment;
	}
	
	@Override
	public long fetchMonthlyAverageUsage(IPlanConfig planConfig, UsageCategoryEnum usageCategory)
    {
        PlanRecommenderController prController = AngelFishManager.getInstance().getPlanRecommenderController();

        // now is taken in UTC with its milliseconds cleared; both ends are then clamped to UTC day
        // starts before the periods are generated.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.clear(Calendar.MILLISECOND);

        long firstUsage = prController.getFirstUsageTimeStamp();
        List<PlanRecommenderController.PeriodKey> usagePeriods = null;
        // A first usage of 0 or less leaves usagePeriods null, so both the average and the stored
        // maximum are 0.
        if (firstUsage > 0)
        {
            usagePeriods = prController.generatePeriodsToCalculate(TimeUtils.clampDateToUtcStartOfDay(new Date(firstUsage))
                    .getTime(), TimeUtils.clampDateToUtcStartOfDay(now.getTime()).getTime());
        }

        long totalUsage = 0;
        long maxUsage = 0;
        long averageUsage = 0;

        if (null != usagePeriods && usagePeriods.size() > 0)
        {
            //==============================================
            // Iterate through the periods and add up the totalUsage and track the monthly max
            //==============================================
            IPlanConfig planConfigToUse = planConfig;
            for (PlanRecommenderController.PeriodKey period : usagePeriods)
            {
                // A shared plan is swapped for the engine's non-roaming Mobile plan, and that plan
                // stays in use for all later periods.
                if (planConfigToUse.getIsShared())
                {
                    planConfigToUse = engine.getPlanConfig(PlanModeTypeEnum.Mobile, false);
                }

                // Each period total is multiplied by its extrapolateFactor and truncated to long.
                // Example: totals 100 and 200 with factors 1.0 and 1.5 give 100 and 300, a maximum
                // of 300 and an average of 400 / 2 = 200 with integer division.
                long periodUsage = (long) (fetchTotalUsage(period.start, period.end,
                        Arrays.asList((PlanConfig) planConfigToUse), UsageFilterEnum.NonZeroRatedOnly, usageCategory) * period.extrapolateFactor);

                totalUsage += periodUsage;
                maxUsage = periodUsage > maxUsage ? periodUsage : maxUsage;

            }
            averageUsage = totalUsage / usagePeriods.size();
        }

        // Remember the largest period usage for this category
        switch (usageCategory)
        {
        // The maximum is stored as a string under a key chosen by category; categories without a
        // case store nothing.
        case Data:
            updatePersistentContext("max_monthly_data_usage", Long.toString(maxUsage));
            break;

        case Voice:
            updatePersistentContext("max_monthly_voice_usage", Long.toString(maxUsage));
            break;

        case Message:
            updatePersistentContext("max_monthly_text_usage", Long.toString(maxUsage));
            break;
        default:
            break;

        }
        return averageUsage;
    }
	
    @Override
    public boolean createPersistentContext(PersistentContext context)
    {
        boolean retVal = false;
        try
        {
            // Inserts the row as given and reports true only when exactly one row was added.
            int result =   getHelper().getPersistentContextDao().create(context);
            retVal  =   (result == 1);
            Log.format("<--> createPersistentContext(%s)", context.toString());
        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> createPersistentContext(error [%s])", e.getMessage()));
        }
        
        return retVal;
    }
    
    @Override
    public PersistentContext updatePersistentContext(String key, String value)
    {
        // Reading first lets an existing row keep its id, so createOrUpdate updates it in place; a
        // missing key gets a new object, which createOrUpdate inserts.
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext == null) persistentContext =   new PersistentContext(key, value);
        else persistentContext.setValue(value);
        
        try
        {
            Dao.CreateOrUpdateStatus status = getHelper().getPersistentContextDao().createOrUpdate(persistentContext);
            Log.format("<--> updatePersistentContext(%s,%s => created [%s], updated [%s], rowsChanged [%d] => %s", key, value, status.isCreated(), status.isUpdated(), status.getNumLinesChanged(), persistentContext.toString());
        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> updatePersistentContext(error [%s]", e.getMessage()));
        }
        
        // The object is returned even when the write failed, holding the new value in memory only.
        return persistentContext;
    }

    @Override
    public PersistentContext fetchPersistentContext(String key)
    {
        PersistentContext persistentContext = null;

        try
        {   
            // When several rows share the key, the first one the query returns is used.
            List<PersistentContext> persistentContexts =   getHelper().getPersistentContextDao().queryForEq("key", key);
            int numberOfPersistentContextsFound = ((persistentContexts != null) ? persistentContexts.size(): 0);
            if(numberOfPersistentContextsFound > 0)  persistentContext =   persistentContexts.get(0);
            
            Log.format("<--> fetchPersistentContext(%s => [%s])", key, (persistentContext == null)? "null" : persistentContext.getValue());

        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchPersistentContext(error [%s]", e.getMessage()));
        }
        
        return persistentContext;
    }
    
    @Override
    public String fetchPersistentContextAsString(String key, String defaultValue)
    {
        String value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null) value =   persistentContext.getValue(); 
        
        return value;
    }
    
    @Override
    public boolean fetchPersistentContextAsBoolean(String key, boolean defaultValue)
    {
        boolean value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null)
        {
            String  persistedStringValue    =   persistentContext.getValue();
            // Boolean.parseBoolean accepts only 'true' in any letter case; a stored '1' reads as
            // false.
            value   =   Boolean.parseBoolean(persistedStringValue);
        }
        return value;
    }
    
    @Override
    public int fetchPersistentContextAsInt(String key, int defaultValue)
    {
        int value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null)
        {
            String  persistedStringValue    =   persistentContext.getValue();
            // Integer.parseInt throws NumberFormatException on a non-numeric stored value; the
            // default applies only when the key is missing.
            value   =   Integer.parseInt(persistedStringValue);
        }
        return value;
    }
    
    @Override
    public long fetchPersistentContextAsLong(String key, long defaultValue)
    {
        long value =  defaultValue;
        
        PersistentContext persistentContext = fetchPersistentContext(key);
        if(persistentContext != null)
        {
            String  persistedStringValue    =   persistentContext.getValue();
            // Long.parseLong likewise throws on a non-numeric value; the default applies only when
            // the key is missing.
            value   =   Long.parseLong(persistedStringValue);
        }
        return value;
    }

    @Override
    public List<PersistentContext> fetchAllPeristentContexts()
    {
        List<PersistentContext> persistentContexts = new ArrayList<PersistentContext>();
        
        try
        {   
            persistentContexts =  getHelper().getPersistentContextDao().queryForAll();
            Log.format("<--> fetchAllPeristentContexts(=> [%d])", persistentContexts.size());
        } 
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchAllPeristentContexts(error [%s])", e.getMessage()));
        }
        
        return persistentContexts;      
    }

    @Override
    public void clearReporterStateFromPersistentContext()
    {
        try 
        {
            DeleteBuilder<PersistentContext, Integer> deleteBuilder =   getHelper().getPersistentContextDao().deleteBuilder();
            // Deletes the seven reporter timing keys in one statement; keys that are absent simply
            // match nothing.
            deleteBuilder.where().in("key",
                    "last_checkin_report_time",
                    "last_command_response_time",
                    "last_daily_heartbeat_time",
                    "last_report_attempt_time",
                    "last_usage_report_end_time",
                    "last_usage_report_time",
                    "next_report_retry_interval");
            deleteBuilder.delete();
        } 
        catch (SQLException e) 
        {
            Log.e(TAG, Log.format("<--> clearReporterStateFromPersistentContext(error [%s])", e.getMessage()));
        }       
    }

    @Override
    public boolean insertReporterCheckIn(CheckInReasonEnum reason)
    {
        ReporterCheckIn reporterCheckIn =   new ReporterCheckIn();
        // The three insert variants build the same check-in from the engine's current subscriber,
        // the OS version string and the reason; they differ only in the duplicate rule applied
        // before storing.
        reporterCheckIn.mobileSubscriber = engine.getMobileSubscriber();
        reporterCheckIn.osVersion = Util.getOSVersionForReporting();
        reporterCheckIn.reason = reason;
        
        return createReporterCheckIn(reporterCheckIn);
    }

    @Override
    public boolean insertReporterCheckInIfNotExist(CheckInReasonEnum reason)
    {
        ReporterCheckIn reporterCheckIn =   new ReporterCheckIn();
        reporterCheckIn.mobileSubscriber = engine.getMobileSubscriber();
        reporterCheckIn.osVersion = Util.getOSVersionForReporting();
        reporterCheckIn.reason = reason;
        
        // Stores the check-in only if no check-in with this reason exists at all.
        return createReporterCheckInIfNotExist(reporterCheckIn);
    }

    @Override
    public boolean insertMetaStateReporterCheckIn(CheckInReasonEnum reason)
    {
        ReporterCheckIn reporterCheckIn =   new ReporterCheckIn();
        reporterCheckIn.mobileSubscriber = engine.getMobileSubscriber();
        reporterCheckIn.osVersion = Util.getOSVersionForReporting();
        reporterCheckIn.reason = reason;
        
        // Stores the check-in only if its reason differs from the last recorded state of its
        // on/off pair.
        return createReporterCheckInIfChanged(reporterCheckIn);
    }
    
    private boolean createReporterCheckInIfChanged(ReporterCheckIn reporterCheckIn)
    {
        boolean retVal  =   false;
        try 
        {   
            QueryBuilder<ReporterCheckIn, Integer> queryBuilder = getHelper().getReporterCheckInDao().queryBuilder();
            // Selects the newest timestamp among check-ins of the reason's on/off pair, then loads
            // the check-in at that timestamp and inserts the new one only when its reason differs.
            // Example: last stored LocationOn, a new LocationOn inserts nothing, while a new
            // LocationOff is inserted.
            queryBuilder.selectRaw("MAX(timestamp)"); 
            
            CheckInReasonEnum reasonEnum    =   reporterCheckIn.reason;
            
            Where where = queryBuilder.where();
            switch(reasonEnum)
            {
                case UsageStatsPermissionGranted :
                case UsageStatsPermissionNotGranted : 
                {
                    where.eq("reason", CheckInReasonEnum.UsageStatsPermissionGranted).or().eq("reason", CheckInReasonEnum.UsageStatsPermissionNotGranted);
                    break;
                }
                case PhoneStatePermissionGranted :
                case PhoneStatePermissionNotGranted :
                {
                    where.eq("reason", CheckInReasonEnum.PhoneStatePermissionGranted).or().eq("reason", CheckInReasonEnum.PhoneStatePermissionNotGranted);
                    break;
                }
                case PersistentNotificationOn :
                case PersistentNotificationOff :
                {
                    where.eq("reason", CheckInReasonEnum.PersistentNotificationOn).or().eq("reason", CheckInReasonEnum.PersistentNotificationOff);
                    break;
                }
                case LocationOn :
                case LocationOff :
                {
                    where.eq("reason", CheckInReasonEnum.LocationOn).or().eq("reason", CheckInReasonEnum.LocationOff);
                    break;
                }
                default : break;
            }
            queryBuilder.setWhere(where);
            GenericRawResults<String[]> rawResults = queryBuilder.queryRaw(); 
            String[] countResults = rawResults.getFirstResult();
            // No earlier check-in of the pair gives a NULL maximum, and the new check-in is stored
            // directly.
            if(countResults.length == 0 || countResults[0] == null) retVal  =   createReporterCheckIn(reporterCheckIn);
            else
            {
                QueryBuilder<ReporterCheckIn, Integer> timestampQueryBuilder    =   getHelper().getReporterCheckInDao().queryBuilder();
                timestampQueryBuilder.where().eq("timestamp", new Date(Long.parseLong(countResults[0])));
                
                ReporterCheckIn lastCheckIn =   timestampQueryBuilder.queryForFirst();
                // If two check-ins share that timestamp, the first one returned decides.
                if(!lastCheckIn.reason.equals(reporterCheckIn.reason)) retVal  =   createReporterCheckIn(reporterCheckIn);
            }
        }
        catch(Exception e)
        {
            // Any exception, including a missing row at that timestamp, leaves the result false.
            Log.e(TAG, Log.format("<--> createLocationReporterCheckIn(error [%s])", e.getMessage()));
        }
        
        return retVal;
    }

    @Override
    public boolean createReporterCheckIn(ReporterCheckIn checkIn)
    {
        boolean retVal = false;
        try 
        {
            int result =   getHelper().getReporterCheckInDao().create(checkIn);
            retVal  =   (result == 1);

            Log.format("<--> createReporterCheckIn(%s)", checkIn.toString());
        } 
        catch (SQLException e) 
        {
            Log.e(TAG, Log.format("<--> createReporterCheckIn(error [%s])", e.getMessage()));
        }
        
        return retVal;      
    }
    
    @Override
    public boolean createReporterCheckInIfNotExist(ReporterCheckIn checkIn)
    {
        boolean retVal = false;
        try 
        {
            // Duplicates are detected by reason alone, so once a reason has a row, later check-ins
            // with it are never stored, whatever their status.
            List<ReporterCheckIn> persistedCheckIns  = getHelper().getReporterCheckInDao().queryForEq("reason", checkIn.reason);
            if(persistedCheckIns.size() == 0)
            {    
                int result =   getHelper().getReporterCheckInDao().create(checkIn);
                retVal  =   (result == 1);
    
                Log.format("<--> createReporterCheckInIfNotExist(%s)", checkIn.toString());
            }
        } 
        catch (SQLException e) 
        {
            Log.e(TAG, Log.format("<--> createReporterCheckInIfNotExist(error [%s])", e.getMessage()));
        }
        
        return retVal;      
    }

    @Override
    public boolean updateReporterCheckIn(ReporterCheckIn checkIn)
    {
        boolean retVal = false;
        try
        {
            int result =   getHelper().getReporterCheckInDao().update(checkIn);
            retVal  =   (result == 1);

            Log.format("<--> updateReporterCheckIn(%s)", checkIn.toString());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> updateReporterCheckIn(error [%s])", e.getMessage()));
        }

        return retVal;
    }

    @Override
    public List<ReporterCheckIn> fetchPendingCheckIns()
    {
        List<ReporterCheckIn> reporterCheckIns = null;
        try
        {
            reporterCheckIns = getHelper().getReporterCheckInDao().queryForEq("status", CheckInStatusEnum.Pending);
            Log.format("<--> fetchPendingCheckIns(%s => [%d])", CheckInStatusEnum.Pending.name(), reporterCheckIns.size());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchPendingCheckIns(error [%s])", e.getMessage()));
            // Errors give an empty list rather than null.
            reporterCheckIns = new ArrayList<ReporterCheckIn>();
        }
        return reporterCheckIns;
    }

    @Override
    public List<ReporterCheckIn> fetchSendingCheckIns()
    {
        List<ReporterCheckIn> reporterCheckIns = null;
        try
        {
            reporterCheckIns = getHelper().getReporterCheckInDao().queryForEq("status", CheckInStatusEnum.Sending);
            Log.format("<--> fetchPendingCheckIns(%s => [%d])", CheckInStatusEnum.Sending.name(), reporterCheckIns.size());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchPendingCheckIns(error [%s])", e.getMessage()));
            reporterCheckIns = new ArrayList<ReporterCheckIn>();
        }
        return reporterCheckIns;
    }

    @Override
    public CheckInReasonEnum fetchLastStatsCheckIn()
    {
        CheckInReasonEnum reason    =   null;
        ReporterCheckIn reporterCheckIn = null;
        try 
        {   
            QueryBuilder<ReporterCheckIn, Integer> queryBuilder = getHelper().getReporterCheckInDao().queryBuilder();
            Where<ReporterCheckIn, Integer> where = queryBuilder.where();
            where.or(
                 where.eq("reason", CheckInReasonEnum.PhoenixAppStatsAttribution),
                 where.eq("reason", CheckInReasonEnum.PrePhoenixAppStatsAttribution),
                 where.eq("reason", CheckInReasonEnum.NetworkStatsAttribution));
            // Newest first, so queryForFirst returns the most recent of the three stats reasons;
            // the result is null when none exists or on error.
            queryBuilder.orderBy("timestamp", false);
            
            reporterCheckIn = queryBuilder.queryForFirst();
            if(reporterCheckIn != null) reason = reporterCheckIn.reason;
            Log.format("<--> fetchLastStatsCheckIn(%s)", (reason == null)? "null" : reason.name());
        }
        catch (SQLException e)
        {
            Log.e(TAG, Log.format("<--> fetchLastStatsCheckIn(error [%s])", e.getMessage()));
        }
        
        return reason;
    }


    // -----------------------------------------------------------------------
    // IPersistentStore -- ReporterCheckIn
    // -----------------------------------------------------------------------

    /**
     * Fetch all {@link ReporterCheckIn}s of the given {@link CheckInReasonEnum} types.
     *
     * <p>The resulting list will be ordered by the reason values in
     * descending order.
     *
     * @param cires A variable number of {@link CheckInReasonEnum} types.
     * @return A list of the {@link ReporterCheckIn}s that were found in the {@link ReporterCheckIn}
     *         table, or null on error.
     */
    @Override
    public List<ReporterCheckIn> fetchCheckInsOfType(CheckInReasonEnum... cires) {
        List<ReporterCheckIn> list = null;
        try {
            QueryBuilder<ReporterCheckIn, Integer> qb = getHelper().getReporterCheckInDao().queryBuilder();
            Where<ReporterCheckIn, Integer> where = qb.where();
            // or() is called between clauses, giving reason = A OR reason = B for two reasons; the
            // result is ordered by reason, descending.
            for (int cnt = 0; cnt < cires.length; cnt++) {
                where.eq("reason", cires[cnt]);
                if (cnt < (cires.length - 1)) {
                    where.or();
                }
            }

            // Set the order by clause.
            qb.orderBy("reason", false);

            // Perform the actual query.
            list = qb.query();
        } catch (SQLException sqle) {
            Log.e(TAG, Log.format("<--> fetchCheckInsOfType(error [%s])", sqle.getMessage()));
        }
        return list;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- UpgradeMapping
    // -----------------------------------------------------------------------

    /**
     * Create all {@link UpgradeMapping}s in the given list.
     *
     * @param upgradeMappings The {@link List} of {@link UpgradeMapping}s to create in the {@link UpgradeMapping}
     *                        table.
     * @return True if <code>upgradeMappings</code> contains the same number of entities as returned
     *         by {@link Dao#callBatchTasks(Callable)}; otherwise, false.
     */
    @Override
    public boolean createUpgradeMappings(final List<UpgradeMapping> upgradeMappings) {
        boolean usQueued = false;
        try {
            final Dao<UpgradeMapping, Integer> dao = getHelper().getUpgradeMappingDao();
            int cnt = dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int cnt = 0;
                    for (UpgradeMapping usm : upgradeMappings) {
                        cnt += dao.create(usm);
                    }
                    return cnt;
                }
            });
            // The inserted count must equal the list size; an empty list therefore gives true.
            usQueued = (upgradeMappings.size() == cnt);
            Log.format("<--> createUpgradeMappings(%s)", String.valueOf(usQueued));
        } catch (Exception e) {
            Log.e(TAG, Log.format("<--> createUpgradeMappings(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch all {@link UpgradeMapping}s.
     *
     * @return A {@link Map} of {@link UpgradeMapping}s in the {@link UpgradeMapping} table indexed by their
     *         legacy keys; this map WILL NOT be null.
     */
    @Override
    public Map<String, Integer> fetchUpgradeMappings() {
        Map<String, Integer> mappedItems = new HashMap<String, Integer>();
        try {
            Dao<UpgradeMapping, Integer> dao = getHelper().getUpgradeMappingDao();
            List<UpgradeMapping> list = dao.queryForAll();
            for (UpgradeMapping sd : list) {
                // A duplicate legacy key overwrites the earlier entry, so the last row returned
                // wins.
                mappedItems.put(sd.legacyKey, sd.mappedId);
            }
            Log.format("<--> fetchUpgradeMappings([%d])", mappedItems.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchUpgradeMappings(error [%s])", e.getMessage()));
        }
        return mappedItems;
    }

    /**
     * Delete all {@link UpgradeMapping}s.
     *
     * @return True on successfully deleting zero or more rows from the {@link UpgradeMapping} table; otherwise,
     *         false.
     */
    @Override
    public boolean deleteUpgradeMappings() {
        boolean usQueued = true;
        try {
            Dao<UpgradeMapping, Integer> dao = getHelper().getUpgradeMappingDao();
            // A DeleteBuilder without a where clause deletes every row of the table.
            DeleteBuilder<UpgradeMapping, Integer> db = dao.deleteBuilder();
            int countDeleted = db.delete();
            Log.format("<--> deleteUpgradeMappings([%d])", countDeleted);
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteUpgradeMappings(error [%s])", e.getMessage()));
            usQueued = false;
        }
        return usQueued;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- ScreenSession
    // -----------------------------------------------------------------------

    /**
     * Create a {@link ScreenSession} object.
     *
     * @param ss The {@link ScreenSession} to create in the {@link ScreenSession} table.
     * @return True on successfully creating <code>ss</code> in the {@link ScreenSession} table; otherwise,
     *         false.
     */
    @Override
    public boolean createScreenSession(ScreenSession ss) {
        boolean usQueued = false;
        try {
            Dao<ScreenSession, Integer> dao = getHelper().getScreenSessionDao();
            int cnt = dao.create(ss);
            usQueued = (cnt == 1);
            Log.format("<--> createScreenSession(%s)", String.valueOf(usQueued));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createScreenSession(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link ScreenSession} object.
     *
     * @param ss The {@link ScreenSession} to update in the {@link ScreenSession} table.
     * @return True on successfully updating <code>ss</code> in the {@link ScreenSession} table; otherwise, false.
     */
    @Override
    public boolean updateScreenSession(ScreenSession ss) {
        boolean usQueued = false;
        try {
            Dao<ScreenSession, Integer> dao = getHelper().getScreenSessionDao();
            int cnt = dao.update(ss);
            usQueued = (cnt == 1);
            Log.format("<--> updateScreenSession(%s)", String.valueOf(usQueued));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateScreenSession(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch the {@link ScreenSession}s in the database that are on or after the given date.
     *
     * @param date The earliest start time to include.
     * @return A {@link List} of the {@link ScreenSession}s that were found in the {@link ScreenSession} table;
     *         this list WILL NOT be null.
     */
    @Override
    public List<ScreenSession> fetchScreenSessionsOnOrAfter(long date) {
        List<ScreenSession> toReturn = new ArrayList<ScreenSession>();
        // start_time >= date includes sessions starting exactly at date. Only column 0, the id, is
        // read; each session is then reloaded in full by id.
        try {
            // Build up the query.
            final String query = "SELECT id, start_time, end_time, start_time_zone_offset, "
                    + "end_time_zone_offset from screen_session WHERE start_time >= " + date;
            final Dao<ScreenSession, Integer> screenSessionDao = getHelper().getScreenSessionDao();

            // Query the database using RawResults.
            GenericRawResults<ScreenSession> ll = getHelper().getScreenSessionDao().queryRaw(query,
                    new RawRowMapper<ScreenSession>() {
                        @Override
                        public ScreenSession mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return screenSessionDao.queryForId(Integer.valueOf(resultColumns[0]));
                        }
                    });
            toReturn.addAll(ll.getResults());

            Log.format("<--> fetchScreenSessionsOnOrAfter([%d])", toReturn.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchScreenSessionsOnOrAfter(error [%s])", e.getMessage()));
        }
        return toReturn;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanGroup
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanGroup} object.
     *
     * @param spg The {@link SharedPlanGroup} to create in the {@link SharedPlanGroup} table.
     * @return True on successfully creating <code>spg</code> in the {@link SharedPlanGroup} table; otherwise,
     *         false.
     */
    @Override
    public boolean createSharedPlanGroup(SharedPlanGroup spg) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanGroup, Integer> dao = getHelper().getSharedPlanGroupDao();
            usQueued = (dao.create(spg) == 1);
            Log.format("<--> createSharedPlanGroup(%s)", spg.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanGroup(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanGroup} object.
     *
     * @param spg The {@link SharedPlanGroup} to update in the {@link SharedPlanGroup} table.
     * @return True on successfully updating <code>spg</code> in the {@link SharedPlanGroup} table; otherwise, false.
     */
    @Override
    public boolean updateSharedPlanGroup(SharedPlanGroup spg) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanGroup, Integer> dao = getHelper().getSharedPlanGroupDao();
            usQueued = (dao.update(spg) == 1);
            Log.format("<--> updateSharedPlanGroup(%s)", spg.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanGroup(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Delete a {@link SharedPlanGroup} object.
     *
     * @param spg         The {@link SharedPlanGroup} to delete from the {@link SharedPlanGroup} table.
     * @param serverUsers If true, only the users that have a server user id are deleted, and the group and its
     *                    plan config are kept.
     * @return True on successfully deleting <code>spg</code> in the {@link SharedPlanGroup} table; otherwise, false.
     */
    @Override
    public boolean deleteSharedPlanGroup(final SharedPlanGroup spg, final boolean serverUsers) {
        boolean usDeleted;
        final int id = spg.getId();
        try {
            // The whole cascade runs in one transaction. Any failure, such as a group without a
            // plan config making get(0) throw, rolls back every delete and returns false.
            usDeleted = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    // Get the DAOs we'll need.
                    final Dao<SharedPlanPlanConfig, Integer> spacDao = getHelper().getSharedPlanPlanConfigDao();
                    final Dao<SharedPlanUser, Integer> spuDao = getHelper().getSharedPlanUserDao();
                    final Dao<SharedPlanAlertRule, Integer> sparDao = getHelper().getSharedPlanAlertRuleDao();
                    final Dao<SharedPlanDevice, Integer> spdDao = getHelper().getSharedPlanDeviceDao();
                    final Dao spnDao = getHelper().getSharedPlanTriggeredAlertDao();
                    final Dao spatDao = getHelper().getSharedPlanAlertRuleDao();

                    // Get the shared plan plan config and users.
                    final SharedPlanPlanConfig spac = spacDao.queryForEq("shared_plan_group_id", spg).get(0);
                    final List<SharedPlanUser> spus = spuDao.queryForEq("shared_plan_group_id", spg);

                    // Populate the rest of the variables.
                    final List<SharedPlanAlertRule> spars = sparDao.queryForEq("shared_plan_plan_config_id", spac);
                    final List spats = spatDao.queryForEq("shared_plan_plan_config_id", spac);

                    // Delete all notifications and alert rules.
                    for (SharedPlanAlertRule spar : spars) {

                        // Delete the notifications for the rule.
                        List notifications = spnDao.queryForEq("shared_plan_alert_rule_id", spar);
                        // A rule's triggered alerts go before the rule itself, so none is left
                        // referring to a deleted rule.
                        spnDao.delete(notifications);

                        // Now that the notifications are gone, delete the rule.
                        sparDao.delete(spar);
                    }

                    // Delete the alert thresholds too.
                    spatDao.delete(spats);

                    // Delete the users and their devices.
                    for (SharedPlanUser spu : spus) {
                        // With serverUsers true, users lacking a server user id are kept and only
                        // those with one are deleted along with their devices; with it false,
                        // every user goes.
                        boolean keepUser = (serverUsers && StringUtil.isEmpty(spu.getServerUserId()));
                        if (!keepUser) {

                            // Delete all shared plan devices for the given user.
                            List<SharedPlanDevice> spds = spdDao.queryForEq("shared_plan_user_id", spu);
                            spdDao.delete(spds);

                            // Now that the devices for the user are gone, delete the user.
                            spuDao.delete(spu);
                        }
                    }

                    // Unless only server users were to be deleted, delete the plan config and group too.
                    if (!serverUsers) {
                        // Alert rules are deleted in both modes; only a full delete also removes
                        // the plan config and the group.
                        spacDao.delete(spac);
                        getHelper().getSharedPlanGroupDao().delete(spg);
                    }

                    Log.format("<--> deleteSharedPlanGroup(%d)", id);
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.format("<--> deleteSharedPlanGroup(error [%s])", e.getMessage()));
            usDeleted = false;
        }
        return usDeleted;
    }

    /**
     * Fetch all {@link SharedPlanGroup} objects.
     *
     * @return A {@link List} of the {@link SharedPlanGroup}s that were found in the {@link SharedPlanGroup} table;
     *         this list WILL NOT be null.
     */

    @Override
    public List<SharedPlanGroup> fetchAllSharedPlanGroups() {
        List<SharedPlanGroup> spgs = new ArrayList<SharedPlanGroup>();
        try {
            Dao<SharedPlanGroup, Integer> dao = getHelper().getSharedPlanGroupDao();
            spgs = dao.queryForAll();
            Log.format("<--> fetchAllSharedPlanGroups(=> [%d])", spgs.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchAllSharedPlanGroups(error [%s])", e.getMessage()));
        }
        return spgs;
    }

    /**
     * Fetch a {@link SharedPlanGroup} object.
     *
     * @param ms The {@link MobileSubscriber} to use as a foreign key.
     * @return The matching {@link SharedPlanGroup} or null if not found.
     */
    @Override
    public SharedPlanGroup fetchSharedPlanGroup(MobileSubscriber ms) {
        SharedPlanGroup toReturn = null;
        try {
            QueryBuilder<SharedPlanGroup, Integer> qb = getHelper().getSharedPlanGroupDao().queryBuilder();
            // in() with one subscriber acts as equality; the first matching group is returned.
            qb.where().in("mobile_subscriber_id", ms);
            toReturn = qb.queryForFirst();
            Log.format("<--> fetchSharedPlanGroup(%s => [%s])", ms.getId(), (toReturn == null ? "null" : toReturn
                    .toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanGroup(error [%s])", e.getMessage()));
        }
        return toReturn;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanUser
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanUser} object.
     *
     * @param spu The {@link SharedPlanUser} to create in the {@link SharedPlanUser} table.
     * @return True on successfully creating <code>spu</code> in the {@link SharedPlanUser} table; otherwise, false.
     */
    @Override
    public boolean createSharedPlanUser(SharedPlanUser spu) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanUser, Integer> dao = getHelper().getSharedPlanUserDao();
            usQueued = (dao.create(spu) == 1);
            Log.format("<--> createSharedPlanUser(%s)", spu.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanUser(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanUser} object.
     *
     * @param spu The {@link SharedPlanUser} to update in the {@link SharedPlanUser} table.
     * @return True unless updating <code>spu</code> in the {@link SharedPlanUser} table failed with an error.
     */
    @Override
    public boolean updateSharedPlanUser(SharedPlanUser spu) {
        boolean usQueued = true;
        try {
            Dao<SharedPlanUser, Integer> dao = getHelper().getSharedPlanUserDao();
            dao.update(spu);
            Log.format("<--> updateSharedPlanUser(%s)", spu.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanUser(error [%s])", e.getMessage()));
            usQueued = false;
        }
        return usQueued;
    }

    /**
     * Delete the <code>SharedPlanUser</code> from the <code>SharedPlanUser</code> table.
     *
     * @param spu The <code>SharedPlanUser</code> to delete.
     * @return True on successfully deleting <code>SharedPlanUser</code> from the <code>SharedPlanUser</code> table;
     *         otherwise, false.
     */
    @Override
    public boolean deleteSharedPlanUser(SharedPlanUser spu) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanUser, Integer> dao = getHelper().getSharedPlanUserDao();
            int cnt = dao.delete(spu);
            usQueued = (cnt == 1);
            Log.format("<--> deleteSharedPlanUser(%s)", String.valueOf(usQueued));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteSharedPlanUser(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch the {@link SharedPlanUser}s for a given {@link SharedPlanGroup}.
     *
     * @param spg The {@link SharedPlanGroup} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanUser}s that were found in the {@link SharedPlanUser} table,
     *         or null on error.
     */
    @Override
    public List<SharedPlanUser> fetchSharedPlanUsers(SharedPlanGroup spg) {
        List<SharedPlanUser> sharedPlanUsers = null;
        try {
            QueryBuilder<SharedPlanUser, Integer> qb = getHelper().getSharedPlanUserDao().queryBuilder();
            qb.where().in("shared_plan_group_id", spg);
            sharedPlanUsers = qb.query();
            Log.format("<--> fetchSharedPlanUser(%d => [%d])", spg.getId(), sharedPlanUsers.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanUsers(error [%s])", e.getMessage()));
        }
        return sharedPlanUsers;
    }

    /**
     * Fetch a {@link SharedPlanUser} by its shared plan group and display name.
     *
     * @param spg The {@link SharedPlanGroup} to use as a foreign key.
     * @param displayName The display name to match, or null to match users without one.
     * @return The matching {@link SharedPlanUser} or null if not found.
     */
    @Override
    public SharedPlanUser fetchSharedPlanUserByGroupAndName(SharedPlanGroup spg, String displayName) {
        SharedPlanUser sharedPlanUser = null;
        try {
            QueryBuilder<SharedPlanUser, Integer> qb = getHelper().getSharedPlanUserDao().queryBuilder();
            Where<SharedPlanUser, Integer> where = qb.where();
            // like() without wildcards matches the whole name, but SQLite's LIKE ignores case for
            // ASCII letters and treats % and _ in displayName as wildcards. A null name matches
            // users whose display_name is NULL.
            if (displayName != null) {
                where.and(where.in("shared_plan_group_id", spg), where.like("display_name", displayName));
            } else {
                where.and(where.in("shared_plan_group_id", spg), where.isNull("display_name"));
            }
            sharedPlanUser = qb.queryForFirst();
            Log.format(
                    "<--> fetchSharedPlanUserByGroupAndName(%d,%s => [%s])",
                    spg.getId(),
                    displayName,
                    (null == sharedPlanUser ? "null" : sharedPlanUser.toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanUserByGroupAndName(error [%s])", e.getMessage()));
        }
        return sharedPlanUser;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanDevice
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanDevice} object.
     *
     * @param spd The {@link SharedPlanDevice} to create in the {@link SharedPlanDevice} table.
     * @return True on successfully creating <code>spd</code> in the {@link SharedPlanDevice} table; otherwise, false.
     */
    @Override
    public boolean createSharedPlanDevice(SharedPlanDevice spd) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanDevice, Integer> dao = getHelper().getSharedPlanDeviceDao();
            usQueued = (dao.create(spd) == 1);
            Log.format("<--> createSharedPlanDevice(%s)", spd.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanDevice} object.
     *
     * @param spd The {@link SharedPlanDevice} to update in the {@link SharedPlanDevice} table.
     * @return True on successfully updating <code>spd</code> in the {@link SharedPlanDevice} table; otherwise, false.
     */
    @Override
    public boolean updateSharedPlanDevice(SharedPlanDevice spd) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanDevice, Integer> dao = getHelper().getSharedPlanDeviceDao();
            usQueued = (dao.update(spd) == 1);
            Log.format("<--> updateSharedPlanDevice(%s)", spd.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Delete a {@link SharedPlanDevice} object.
     *
     * @param spd The {@link SharedPlanDevice} to delete in the {@link SharedPlanDevice} table.
     * @return True on successfully deleting <code>spd</code> in the {@link SharedPlanDevice} table; otherwise, false.
     */
    @Override
    public boolean deleteSharedPlanDevice(SharedPlanDevice spd) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanDevice, Integer> dao = getHelper().getSharedPlanDeviceDao();
            usQueued = (dao.delete(spd) == 1);
            Log.format("<--> deleteSharedPlanDevice(%s)", spd.toString());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch the {@link SharedPlanDevice} with the given server device id.
     *
     * @param serverDeviceId The server device id to check against.
     * @return The matching {@link SharedPlanDevice} or null if not found.
     */
    @Override
    public SharedPlanDevice fetchSharedPlanDevice(String serverDeviceId) {
        SharedPlanDevice match = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            qb.where().eq("server_device_id", serverDeviceId);
            match = qb.queryForFirst();
            Log.format("<--> fetchSharedPlanDevice(%s) => [%s]", serverDeviceId, (match == null ? "null" : match
                    .toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDevice(error [%s])", e.getMessage()));
        }
        return match;
    }

    /**
     * Fetch a {@link SharedPlanDevice} for a given {@link MobileSubscriber}.
     *
     * @param serverDeviceId The server device id to match.
     * @param ms The {@link MobileSubscriber} to use as a foreign key.
     * @return The matching {@link SharedPlanDevice} or null if not found.
     */
    @Override
    public SharedPlanDevice fetchSharedPlanDeviceForMobileSubscriber(String serverDeviceId, MobileSubscriber ms) {
        SharedPlanDevice match = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            QueryBuilder<SharedPlanUser, Integer> qbuser = getHelper().getSharedPlanUserDao().queryBuilder();
            QueryBuilder<SharedPlanGroup, Integer> qbgroup = getHelper().getSharedPlanGroupDao().queryBuilder();

            // Make the join only where the mobile subscriber
            // matches the method parameter.
            qbgroup.where().eq("mobile_subscriber_id", ms);
            // ColumnArg compares with another table's column instead of a value, tying each user
            // to its group and each device to its user. With the subscriber filter on groups, the
            // query finds the device with this server id in a group the subscriber owns.
            qbuser.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));

            // Make sure we filter on the server device id too.
            Where<SharedPlanDevice, Integer> where = qb.where();
            where.and(where.eq("server_device_id", serverDeviceId),
                    where.in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id")));

            // The joins nest device to user to group; queryForFirst returns null when nothing
            // matches.
            match = qb.join(qbuser.join(qbgroup)).queryForFirst();
            Log.format("<--> fetchSharedPlanDeviceForMobileSubscriber(%s,%d) => [%s]", serverDeviceId, ms.getId(),
                    (match == null ? "null" : match.toString()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDeviceForMobileSubscriber(error [%s])", e.getMessage()));
        }
        return match;
    }

    /**
     * Fetch the {@link SharedPlanDevice}s for a given {@link SharedPlanGroup}.
     *
     * @param spg The {@link SharedPlanGroup} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanDevice}s that were found in the {@link SharedPlanDevice} table,
     *         or null on error.
     */
    @Override
    public List<SharedPlanDevice> fetchSharedPlanDevices(SharedPlanGroup spg) {
        List<SharedPlanDevice> sharedPlanDevices = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            QueryBuilder<SharedPlanUser, Integer> qbuser = getHelper().getSharedPlanUserDao().queryBuilder();

            // Make the join only where the shared plan group matches the
            // method parameter.
            qbuser.where().eq("shared_plan_group_id", spg);
            qb.where().in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id"));

            // Returns the devices of every user in the group; the result is null on error.
            sharedPlanDevices = qb.join(qbuser).query();
            Log.format(
                    "<--> fetchSharedPlanDevices(%s => [%d])",
                    spg.getId(),
                    (sharedPlanDevices == null ? 0 : sharedPlanDevices.size()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDevices(error [%s])", e.getMessage()));
        }
        return sharedPlanDevices;
    }

    /**
     * Fetch the {@link SharedPlanDevice}s for a given {@link SharedPlanUser}.
     *
     * @param spu The {@link SharedPlanUser} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanDevice}s that were found in the {@link SharedPlanDevice} table,
     *         or null on error.
     */
    @Override
    public List<SharedPlanDevice> fetchSharedPlanDevices(SharedPlanUser spu) {
        List<SharedPlanDevice> sharedPlanDevices = null;
        try {
            QueryBuilder<SharedPlanDevice, Integer> qb = getHelper().getSharedPlanDeviceDao().queryBuilder();
            // in() with one user acts as equality on shared_plan_user_id.
            qb.where().in("shared_plan_user_id", spu);
            sharedPlanDevices = qb.query();
            Log.format(
                    "<--> fetchSharedPlanDevices(%s => [%d])",
                    spu.getId(),
                    (sharedPlanDevices == null ? 0 : sharedPlanDevices.size()));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanDevices(error [%s])", e.getMessage()));
        }
        return sharedPlanDevices;
    }

    // -----------------------------------------------------------------------
    // IPersistentStore -- SharedPlanPlanConfig
    // -----------------------------------------------------------------------

    /**
     * Create a {@link SharedPlanPlanConfig} object.
     *
     * @param spac A {@link SharedPlanPlanConfig} to create in the {@link SharedPlanPlanConfig} table.
     * @return True on successfully creating <code>spac</code> in the {@link SharedPlanPlanConfig} table; otherwise,
     *         false.
     */
    @Override
    public boolean createSharedPlanPlanConfig(SharedPlanPlanConfig spac) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanPlanConfig, Integer> dao = getHelper().getSharedPlanPlanConfigDao();
            usQueued = (dao.create(spac) == 1);
            Log.format("<--> createSharedPlanPlanConfig(%s)", spac.toString());

            // Thresholds are created even when the insert count is not 1. They are the thresholds
            // of the config's alert rules, which the plan-config listeners build from spac.
            getHelper().notifyPlanConfigChanged(spac);
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createSharedPlanPlanConfig(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Update a {@link SharedPlanPlanConfig} object.
     *
     * @param spac The {@link SharedPlanPlanConfig} to update in the {@link SharedPlanPlanConfig} table.
     * @param updateAlertThreshold If true, update the alert threshold to match the plan configuration.
     * @return True on successfully updating <code>spac</code> in the {@link SharedPlanPlanConfig} table; otherwise,
     *         false.
     */
    @Override
    public boolean updateSharedPlanPlanConfig(SharedPlanPlanConfig spac, boolean updateAlertThreshold) {
        boolean usQueued = false;
        try {
            Dao<SharedPlanPlanConfig, Integer> dao = getHelper().getSharedPlanPlanConfigDao();
            usQueued = (dao.update(spac) == 1);
            Log.format("<--> updateSharedPlanPlanConfig(%s)", spac.toString());

            // Also update the threshold if necessary.
            if (updateAlertThreshold) {
                // The alert rule thresholds are rebuilt from spac by the plan-config listeners.
                // This happens even when the config update touched no row.
                getHelper().notifyPlanConfigChanged(spac);
            }
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateSharedPlanPlanConfig(error [%s])", e.getMessage()));
        }
        return usQueued;
    }

    /**
     * Fetch all {@link SharedPlanPlanConfig} objects.
     *
     * @return A {@link List} of the {@link SharedPlanPlanConfig}s that were found in the {@link SharedPlanPlanConfig}
     *         table; this list WILL NOT be null.
     */

    @Override
    public List<SharedPlanPlanConfig> fetchAllSharedPlanPlans() {
        List<SharedPlanPlanConfig> plans = new ArrayList<SharedPlanPlanConfig>();
        try {
            Dao<SharedPlanPlanConfig, Integer> dao = getHelper().getSharedPlanPlanConfigDao();
            plans = dao.queryForAll();
            Log.format("<--> fetchAllSharedPlanPlans(=> [%d])", plans.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchAllSharedPlanPlans(error [%s])", e.getMessage()));
        }
        return plans;
    }

    /**
     * Fetch the {@link SharedPlanPlanConfig}s for a given {@link MobileSubscriber}.
     *
     * @param ms A {@link MobileSubscriber} to use as a foreign key.
     * @return A {@link List} of the {@link SharedPlanPlanConfig}s that were found in the {@link SharedPlanPlanConfig}
     *         table; this list WILL NOT be null.
     */
    @Override
    public List<SharedPlanPlanConfig> fetchSharedPlanPlansForMobileSubscriber(MobileSubscriber ms) {
        List<SharedPlanPlanConfig> sharedPlanPlanConfigs = new ArrayList<SharedPlanPlanConfig>();
        try {
            QueryBuilder<SharedPlanPlanConfig, Integer> qb = getHelper().getSharedPlanPlanConfigDao().queryBuilder();
            QueryBuilder<SharedPlanGroup, Integer> qbgroup = getHelper().getSharedPlanGroupDao().queryBuilder();

            // Make the join only where the mobile subscriber
            // matches the method parameter.
            qbgroup.where().in("mobile_subscriber_id", ms);
            // The join keeps plan configs whose group belongs to the subscriber; the result stays
            // empty on error.
            qb.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));

            sharedPlanPlanConfigs = qb.join(qbgroup).query();
            Log.format(
                    "<--> fetchSharedPlanPlansForMobileSubscriber(%d => [%d])",
                    ms.getId(),
                    sharedPlanPlanConfigs.size());
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchSharedPlanPlansForMobileSubscriber(error [%s])", e.getMessage()));
        }
        return sharedPlanPlanConfigs;
    }

    /**
     * Check for the existence of a {@link SharedPlanPlanConfig} object based
     * on the passed in object's id.
     *
     * @param spac The {@link SharedPlanPlanConfig} to check on existence.  It must
     * have the id pre-populated.
     * @return True if the {@link SharedPlanPlanConfig} object already exists; otherwise, false.
     */
    @Override
    public boolean checkForSharedPlanPlanConfigExistence(SharedPlanPlanConfig spac) {
        SharedPlanPlanConfig match = null;
        try {
            QueryBuilder<SharedPlanPlanConfig, Integer> qb = getHelper().getSharedPlanPlanConfigDao().queryBuilder();
            qb.where().eq("id", spac.getId());
            match = qb.queryForFirst();
            Log.format("<--> checkForSharedPlanPlanConfigExistence(%d => [%s])", spac.getId(),
                    String.valueOf(match != null));
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> checkForSharedPlanPlanConfigExistence(error [%s])", e.getMessage()));
        }
        return (match != null);
    }

	@Override
	public boolean createSharedPlanUsage(SharedPlanUsage spUsage) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanUsage, ?> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			hSuccess = (spUsageDao.create(spUsage) == 1) ? true : false;
			
			Log.format("<--> createSharedPlanUsage(%s)", spUsage.toString());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> createSharedPlanUsage(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean updateSharedPlanUsage(SharedPlanUsage spUsage) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanUsage, ?> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			hSuccess = (spUsageDao.update(spUsage) == 1) ? true : false;
			
			Log.format("<--> updateSharedPlanUsage(%s)", spUsage.toString());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> updateSharedPlanUsage(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean deleteSharedPlanUsageForPlan(SharedPlanPlanConfig spPlanConfig) {
		// Starts true so that deleting zero rows still succeeds; only an SQLException makes it
		// false.
		boolean dSuccess = true;
		
		try {
			DeleteBuilder<SharedPlanUsage, Integer> deleteBuilder = 
					getHelper().getSharedPlanUsageDao().deleteBuilder();
			deleteBuilder.where().eq("shared_plan_plan_config_id", spPlanConfig);
			int dRowsDeletedCount = deleteBuilder.delete();
			
			Log.format("<--> deleteSharedPlanUsageForPlan(%d)", dRowsDeletedCount);			
		} catch (SQLException e) {
			dSuccess = false;
			
			Log.e(TAG, Log.format("<--> deleteSharedPlanUsageForPlan(error [%s])", e.getMessage()));
		}
		
		return dSuccess;
	}

	@Override
	public boolean deleteSharedPlanUsageForDevice(SharedPlanDevice spDevice) {
		boolean dSuccess = true;
		
		try {
			DeleteBuilder<SharedPlanUsage, Integer> deleteBuilder = 
					getHelper().getSharedPlanUsageDao().deleteBuilder();
			deleteBuilder.where().eq("shared_plan_device_id", spDevice);
			int dRowsDeletedCount = deleteBuilder.delete();
			
			Log.format("<--> deleteSharedPlanUsageForDevice(%d)", dRowsDeletedCount);			
		} catch (SQLException e) {
			dSuccess = false;
			
			Log.e(TAG, Log.format("<--> deleteSharedPlanUsageForDevice(error [%s])", e.getMessage()));
		}
		
		return dSuccess;		
	}

	@Override
	public SharedPlanUsage fetchSharedPlanUsage(long startTimestamp, SharedPlanDevice spDevice) {
		SharedPlanUsage spUsage = null;
		
		try {
			QueryBuilder<SharedPlanUsage, Integer> queryBuilder = getHelper().getSharedPlanUsageDao().queryBuilder();
			
			Where<SharedPlanUsage, Integer> when = queryBuilder.where();					
			
			// Matches the exact start timestamp, not a range, so only a usage row stored for that
			// period start is found.
			when.and(when.eq("timestamp", new Date(startTimestamp)),
					 when.eq("shared_plan_device_id", spDevice));

			spUsage = queryBuilder.queryForFirst();
			
			Log.format("<--> fetchSharedPlanUsage(%d,%d => [%s])", startTimestamp, spDevice.getId(),
					(spUsage == null) ? "null" : spUsage.toString());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchSharedPlanUsage(error [%s])", e.getMessage()));
		}
		
		return spUsage;
	}

	@Override
	public long fetchTotalSharedPlanUsageForGroup(long usageRetrievalDateStart,
			long usageRetrievalDateEnd, SharedPlanGroup spGroup) {
		long totalDataUsage = 0;
		
		try {
			Dao<SharedPlanUsage, Integer> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// Get usage queryBuilder
			QueryBuilder<SharedPlanUsage, Integer> spUsageQueryBuilder = spUsageDao.queryBuilder();
			
			// Get device queryBuilder and set query to get all devices within this group.
			QueryBuilder<SharedPlanDevice, ?> spDeviceQueryBuilder = getHelper().getSharedPlanDeviceDao().queryBuilder();	
			QueryBuilder<SharedPlanUser, ?> spUserQueryBuilder = getHelper().getSharedPlanUserDao().queryBuilder();
			// Usage is joined to devices and devices to users, keeping users of spGroup; ColumnArg
			// ties each level to the next by id.
			spUserQueryBuilder.where().eq("shared_plan_group_id", spGroup);
			
			spDeviceQueryBuilder.where().in("shared_plan_user_id", 
					new ColumnArg("shared_plan_user", "id"));
			
			// When statements
			Where<SharedPlanUsage, Integer> when = spUsageQueryBuilder.where();	
			// The range is half-open: start inclusive, end exclusive.
			when.and(when.in("shared_plan_device_id", 
							 new ColumnArg("shared_plan_device", "id")),
					 when.ge("timestamp", new Date(usageRetrievalDateStart)),
					 when.lt("timestamp", new Date(usageRetrievalDateEnd)));
								
			// Link queries.
			spDeviceQueryBuilder.join(spUserQueryBuilder);
			spUsageQueryBuilder.join(spDeviceQueryBuilder);

			// selectRaw replaces the column list, so queryRaw yields one String[] holding the sum.
			// SUM over no rows is NULL, which leaves the total at 0.
			spUsageQueryBuilder.selectRaw("SUM(usage)");
			
			GenericRawResults<String[]> genericRawResults = 
					spUsageDao.queryRaw(spUsageQueryBuilder.prepareStatementString());
			String[] entry = genericRawResults.getFirstResult();
			
			if((entry != null) && (entry[0] != null)){			
				totalDataUsage += Long.parseLong(entry[0]);
			}
						
			Log.format("<--> fetchTotalSharedPlanUsageForGroup(%d,%d,%d => [%d])", 
					usageRetrievalDateStart, usageRetrievalDateEnd, spGroup.getId(), totalDataUsage);
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> fetchTotalSharedPlanUsageForGroup(error [%s])", e.getMessage()));
		}
		
		return totalDataUsage;
	}

	@Override
	public long fetchTotalSharedPlanUsageForUser(long usageRetrievalDateStart,
			long usageRetrievalDateEnd, SharedPlanUser spUser) {
		long totalDataUsage = 0;
		
		try {
			Dao<SharedPlanUsage, Integer> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// Get usage queryBuilder
			QueryBuilder<SharedPlanUsage, Integer> spUsageQueryBuilder = spUsageDao.queryBuilder();
			
			// Get device queryBuilder and set query to get all devices of this user.
			QueryBuilder<SharedPlanDevice, ?> spDeviceQueryBuilder = getHelper().getSharedPlanDeviceDao().queryBuilder();			
			// Devices are limited to those of spUser before usage is joined to them.
			spDeviceQueryBuilder.where().eq("shared_plan_user_id", spUser);
			
			// When statements
			Where<SharedPlanUsage, Integer> when = spUsageQueryBuilder.where();
			
			when.and(when.in("shared_plan_device_id", 
					new ColumnArg("shared_plan_device", "id")),
					 when.ge("timestamp", new Date(usageRetrievalDateStart)),
					 when.lt("timestamp", new Date(usageRetrievalDateEnd)));
			
			// Link queries.
			spUsageQueryBuilder.join(spDeviceQueryBuilder);

			spUsageQueryBuilder.selectRaw("SUM(usage)");
			GenericRawResults<String[]> genericRawResults = spUsageDao.queryRaw(spUsageQueryBuilder.prepareStatementString());
			String[] entry = genericRawResults.getFirstResult();
			
			if((entry != null) && (entry[0] != null)){					
				totalDataUsage += Long.parseLong(entry[0]);					
			}
			
			Log.format("<--> fetchTotalSharedPlanUsageForUser(%d,%d,%d => [%d])", 
					usageRetrievalDateStart, usageRetrievalDateEnd, spUser.getId(), totalDataUsage);						
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchTotalSharedPlanUsageForUser(error [%s])", e.getMessage()));
		}
		
		return totalDataUsage;
	}

	@Override
	public long fetchTotalSharedPlanUsageForDevice(long usageRetrievalDateStart, 
			long usageRetrievalDateEnd, SharedPlanDevice spDevice) {
		long totalDataUsage = 0;
		
		try {
			Dao<SharedPlanUsage, Integer> spUsageDao = getHelper().getSharedPlanUsageDao();
			
			// Get queryBuilder and set query to get total usage data utilization for this device.
			QueryBuilder<SharedPlanUsage, Integer> spUsageQueryBuilder = spUsageDao.queryBuilder();
			
			Where<SharedPlanUsage, Integer> when = spUsageQueryBuilder.where();
			
			// in() with one device acts as equality; the range is half-open as in the group total.
			when.and(when.ge("timestamp", new Date(usageRetrievalDateStart)),
					 when.lt("timestamp", new Date(usageRetrievalDateEnd)),
					 when.in("shared_plan_device_id", spDevice));
			
			spUsageQueryBuilder.selectRaw("SUM(usage)");
			
			GenericRawResults<String[]> genericRawResults = spUsageDao.queryRaw(spUsageQueryBuilder.prepareStatementString());
			String[] entry = genericRawResults.getFirstResult();
			
			if((entry != null) && (entry[0] != null)){					
				totalDataUsage += Long.parseLong(entry[0]);					
			}
			
			Log.format("<--> fetchTotalSharedPlanUsageForDevice(%d,%d,%d => [%d])", 
					usageRetrievalDateStart, usageRetrievalDateEnd, spDevice.getId(), totalDataUsage);						
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchTotalSharedPlanUsageForDevice(error [%s])", e.getMessage()));
		}
		
		return totalDataUsage;
	}

@Override
	public boolean createSharedPlanAlertRule(SharedPlanAlertRule spAlertRule) {		
		boolean hSuccess = false;
		
		try {		
			// Create alert rule.
			Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();
			
			hSuccess = (spAlertRuleDao.create(spAlertRule) == 1) ? true : false;
		
			Log.format("<--> createSharedPlanAlertRule(%s)", spAlertRule.toString());			
			
			// Listeners are notified after the insert, even when the count was not 1.
			getHelper().notifyAlertRuleChanged(spAlertRule);
		} catch (SQLException sqle) {			
			Log.e(TAG, Log.format("<--> createSharedPlanAlertRule(error [%s])", sqle.getMessage()));
		} 
		
		return hSuccess;
	}

	@Override
	public boolean updateSharedPlanAlertRule(SharedPlanAlertRule spAlertRule) {
		boolean hSuccess = false;
		
		try {						
			// Update alert rule.
			Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();			
			
			hSuccess = (spAlertRuleDao.update(spAlertRule) == 1) ? true : false;
			
			Log.format("<--> updateSharedPlanAlertRule(%s)", spAlertRule.toString());
			
			getHelper().notifyAlertRuleChanged(spAlertRule);
		} catch (SQLException sqle) {			
			Log.e(TAG, Log.format("<--> updateSharedPlanAlertRule(error [%s])", sqle.getMessage()));
		} 
		
		return hSuccess;
	}

	@Override
	public boolean deleteSharedPlanAlertRule(final SharedPlanAlertRule spAlertRule) 
	{
		boolean hSuccess = false;

		try
		{
			// Same pattern as deleteAlertRule: the triggered alerts, then the rule, in one
			// transaction, notifying listeners before the commit.
			hSuccess = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Boolean>() 
			{
				@Override  
				public Boolean call() throws Exception 
				{				
					DeleteBuilder<SharedPlanTriggeredAlert, ?> spTriggeredAlertDeleteBuilder = getHelper().getSharedPlanTriggeredAlertDao().deleteBuilder();
			
					Where<SharedPlanTriggeredAlert, ?> when = spTriggeredAlertDeleteBuilder.where();					
			
					when.eq("shared_plan_alert_rule_id", spAlertRule);
			
					int rowsUpdated = spTriggeredAlertDeleteBuilder.delete();
			
					Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();					
					int i = spAlertRuleDao.delete(spAlertRule);
			
					Log.format("<--> deleteSharedPlanAlertRule(Id [%d] => TriggeredAlerts [%d], Rule [%d])",
							spAlertRule.getId(), rowsUpdated, i);
					
					getHelper().notifyAlertRuleChanged(spAlertRule);
					
					return (i == 1);
				}
			});

		}
		catch (SQLException e)
		{
			Log.e(TAG, Log.format("<--> deleteSharedPlanAlertRule(Id [%d], Error [%s])",
					spAlertRule.getId(), e.getMessage()));
		}

		return hSuccess;
	}

	@Override
	public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForMobileSubscriber (MobileSubscriber mobileSubscriber) {
		List<SharedPlanAlertRule> spAlertRuleList = new ArrayList<SharedPlanAlertRule>();
		
		try {
			// queryBuilder
			QueryBuilder<SharedPlanAlertRule, ?> queryBuilder = getHelper().getSharedPlanAlertRuleDao().queryBuilder();
			QueryBuilder<SharedPlanPlanConfig, ?> planConfigQueryBuilder = 
								getHelper().getSharedPlanPlanConfigDao().queryBuilder();	
			
			QueryBuilder<SharedPlanGroup, ?> groupQueryBuilder = 
								getHelper().getSharedPlanGroupDao().queryBuilder();			
			// The join chain rule to plan config to group keeps rules whose group belongs to the
			// subscriber.
			groupQueryBuilder.where().eq("mobile_subscriber_id", mobileSubscriber);
			
			planConfigQueryBuilder.where().in("shared_plan_group_id", 
					new ColumnArg("shared_plan_group", "id"));
					
			queryBuilder.where().in("shared_plan_plan_config_id", 
								new ColumnArg("shared_plan_plan_config", "id"));
			
			// SQLJoin.
			queryBuilder.join(planConfigQueryBuilder.join(groupQueryBuilder));
					
			spAlertRuleList = queryBuilder.query();
			
			Log.format("<--> fetchSharedPlanAlertRulesForMobileSubscriber(%d => [%d])", 
					mobileSubscriber.getId(), spAlertRuleList.size());						
		} catch (SQLException e) {		
			Log.e(TAG, Log.format("<--> fetchSharedPlanAlertRulesForMobileSubscriber(error [%s])", e.getMessage()));
		}

		return spAlertRuleList;
	}	
	
	@Override
	public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlanConfig (SharedPlanPlanConfig spPlanConfig) {
		List<SharedPlanAlertRule> spAlertRuleList = new ArrayList<SharedPlanAlertRule>();
		
		try {
			// QueryBuilder
			QueryBuilder<SharedPlanAlertRule, ?> queryBuilder = getHelper().getSharedPlanAlertRuleDao().queryBuilder();
			queryBuilder.where().eq("shared_plan_plan_config_id", spPlanConfig);

			spAlertRuleList = queryBuilder.query();
			
			Log.format("<--> fetchSharedPlanAlertRulesForSharedPlanConfig(%d => [%d])", 
					spPlanConfig.getId(), spAlertRuleList.size());						
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> fetchSharedPlanAlertRulesForSharedPlanConfig(error [%s])", e.getMessage()));
		}

		return spAlertRuleList;
	}

	@Override
	public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanConfigByName(
			SharedPlanPlanConfig spPlanConfig, String name) {
		SharedPlanAlertRule spAlertRule = null;
		
		try {
			// QueryBuilder with where condition.
			QueryBuilder<SharedPlanAlertRule, Integer> queryBuilder = getHelper().getSharedPlanAlertRuleDao().queryBuilder();
			// Where
			Where<SharedPlanAlertRule, Integer> when = queryBuilder.where();
			
			when.and(when.eq("shared_plan_plan_config_id", spPlanConfig), 
					 when.eq("name", name));

			spAlertRule =  queryBuilder.queryForFirst();
			
			Log.format("<--> fetchSharedPlanAlertRuleForSharedPlanConfigByName(%d,%s => [%s])", 
					spPlanConfig.getId(), name, (spAlertRule == null) ? "null" : spAlertRule.toString());						
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchSharedPlanAlertRuleForSharedPlanConfigByName(error [%s])", e.getMessage()));
		}
		
		return spAlertRule;
	}	
	
	@Override
	public boolean createSharedPlanTriggeredAlert(SharedPlanTriggeredAlert spTriggeredAlert) {		
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();
			
			hSuccess = (spTriggeredAlertDao.create(spTriggeredAlert) == 1) ? true : false;
			
			Log.format("<--> createSharedPlanTriggeredAlert(%s)", spTriggeredAlert.toString());
			
			getHelper().notifyTriggeredAlertChanged(spTriggeredAlert);
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> createSharedPlanTriggeredAlert(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean deleteSharedPlanTriggeredAlert(SharedPlanTriggeredAlert spTriggeredAlert) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();
			
			hSuccess = (spTriggeredAlertDao.delete(spTriggeredAlert) == 1) ? true : false;
			
			Log.format("<--> deleteSharedPlanTriggeredAlert(%s)", spTriggeredAlert.toString());			
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> deleteSharedPlanTriggeredAlert(error [%s])", e.getMessage()));
		}
		
		return hSuccess;
	}

	@Override
	public boolean updateSharedPlanTriggeredAlert(
			SharedPlanTriggeredAlert spTriggeredAlert) {
		boolean hSuccess = false;
		
		try {
			Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();			
			hSuccess = (spTriggeredAlertDao.update(spTriggeredAlert) == 1) ? true : false;
			
			Log.format("<--> updateSharedPlanTriggeredAlert(%s)", spTriggeredAlert.toString());
			
			getHelper().notifyTriggeredAlertChanged(spTriggeredAlert);
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> updateSharedPlanTriggeredAlert(error [%s])", e.getMessage()));
		}

		return hSuccess;
	}

	@Override
	public List<SharedPlanTriggeredAlert> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(SharedPlanAlertRule spAlertRule, 
				long triggeredAlertStart, long triggeredAlertEnd){
		List<SharedPlanTriggeredAlert> spTriggeredAlertList = new ArrayList<SharedPlanTriggeredAlert>();
		
		try {
			// QueryBuilder and where
			QueryBuilder<SharedPlanTriggeredAlert, Integer> queryBuilder = getHelper().getSharedPlanTriggeredAlertDao().queryBuilder();			
			Where<SharedPlanTriggeredAlert, Integer> when = queryBuilder.where();
			
			when.and(when.eq("shared_plan_alert_rule_id", spAlertRule),
					 when.ge("timestamp", new Date(triggeredAlertStart)),
					 when.lt("timestamp", new Date(triggeredAlertEnd)));
			
			spTriggeredAlertList = queryBuilder.query();
			
			Log.format("<--> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(%d,%d,%d => [%d])", 
					spAlertRule.getId(), triggeredAlertStart, triggeredAlertEnd, 
					spTriggeredAlertList.size());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchSharedPlanTriggeredAlertsForSharedPlanAlertRuleByDateRange(error [%s])", 
											e.getMessage()));
		}

		return spTriggeredAlertList;
	}

	@Override
	public List<SharedPlanTriggeredAlert> fetchAllUnacknowledgedSharedPlanTriggeredAlerts() {
		List<SharedPlanTriggeredAlert> unacknowledgedAlerts = new ArrayList<SharedPlanTriggeredAlert>();
		
		try {
			// QueryBuilder and where.
			QueryBuilder<SharedPlanTriggeredAlert, ?> queryBuilder = getHelper().getSharedPlanTriggeredAlertDao().queryBuilder();			
			Where<SharedPlanTriggeredAlert, ?> where = queryBuilder.where();
			
			where.eq("acknowledged", false);
			
			unacknowledgedAlerts = queryBuilder.query();
			
			Log.format("<--> fetchAllUnacknowledgedSharedPlanTriggeredAlerts([%d])", unacknowledgedAlerts.size());
		} catch (SQLException e) {
			Log.e(TAG, Log.format("<--> fetchAllUnacknowledgedSharedPlanTriggeredAlerts(error [%s])", 
											e.getMessage()));
		}

		return unacknowledgedAlerts;		
	}

	@Override
	public boolean wipeAlertsAndTriggeredAlertsForPlanConfig(final IPlanConfig planConfig, 
			final boolean convertLegacyAlertRulesToSharedPlanAlertRules, final IPlanConfig planConfigMigrationDestination) {
		boolean hSuccess = false;
		
		try {
			// Runs in one transaction, and planConfig decides the path: a non-shared config is
			// cast to PlanConfig and a shared one to SharedPlanPlanConfig, so the object must be
			// of the matching type.
			hSuccess = TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Boolean>() 
			{
				@Override  
				public Boolean call() throws Exception 
				{
					// The plan config is not shared: wipe the user's alert rules and triggered alerts.
					if(!(planConfig.getIsShared())) {
						Dao<AlertRule, ?> alertRuleDao = getHelper().getAlertRuleDao();
						Dao<TriggeredAlert, ?> triggeredAlertRuleDao = getHelper().getTriggeredAlertDao();
						
						// Get all the alert rules for the user's plan config.
						List<AlertRule> alertRules = alertRuleDao.queryBuilder()
								.where().eq("plan_config_id", (PlanConfig) planConfig)
								.query();
						
						// Buffer alerts
						List<AlertRule> onlyPlanConfigAlertRules = new ArrayList<AlertRule>();
						
						// Wipe plan config alerts for this user's plan config.
						for (AlertRule alertRule : alertRules) {
							// If this was legacy and the user wishes to convert their alerts then
							// continue. 
							if (convertLegacyAlertRulesToSharedPlanAlertRules && (alertRule.getRuleName().endsWith(AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER.getAlarmNameSuffix()) || alertRule.getRuleName().endsWith(AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER.getAlarmNameSuffix()))) {
								// Only rules whose name ends with one of the two legacy plan
								// suffixes are collected, and only when conversion was asked for.
								onlyPlanConfigAlertRules.add(alertRule);								
							}
							
							// Delete triggered alerts for this plan config's alert rule.
							DeleteBuilder<TriggeredAlert, ?> triggeredAlertDeleteBuilder = 
									triggeredAlertRuleDao.deleteBuilder();
							final Where<TriggeredAlert, ?> triggeredAlertWhen = triggeredAlertDeleteBuilder.where();
							
							// Triggered alerts of every rule are deleted, whether the rule is
							// converted or not.
							triggeredAlertWhen.eq("alert_rule_id", alertRule);
							triggeredAlertDeleteBuilder.delete();						
						}					
						
						// Conversion needs a shared destination; otherwise the collected rules are
						// deleted with the rest. planConfigMigrationDestination is only read when
						// some rule was collected.
						if ((onlyPlanConfigAlertRules.size() > 0) && (planConfigMigrationDestination.getIsShared())) {
							final Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();							
							// Convert the only plan config alerts to shared plan alerts.
							for (final AlertRule alertRule : onlyPlanConfigAlertRules) {
								// New shared rules are built from each old rule before the old
								// rules are deleted below, so their data is copied while it still
								// exists.
								spAlertRuleDao.create(new SharedPlanAlertRule((SharedPlanPlanConfig) planConfigMigrationDestination, alertRule));
							}
						}
						
						// Delete alertRules.
						final DeleteBuilder<AlertRule, ?> alertRuleBuilder = alertRuleDao.deleteBuilder();
						alertRuleBuilder.where().eq("plan_config_id", (PlanConfig) planConfig);
						alertRuleBuilder.delete();					
					} else {
						final Dao<SharedPlanAlertRule, ?> spAlertRuleDao = getHelper().getSharedPlanAlertRuleDao();
						final Dao<SharedPlanTriggeredAlert, ?> spTriggeredAlertDao = getHelper().getSharedPlanTriggeredAlertDao();	
						
						// Get all the alert rules for the shared plan.
						List<SharedPlanAlertRule> spAlertRules = spAlertRuleDao.queryBuilder()
								.where().eq("shared_plan_plan_config_id", (SharedPlanPlanConfig) planConfig)
								.query();
						
						for (final SharedPlanAlertRule spAlertRule : spAlertRules) {
							// Delete triggered alerts for this plan config's alert rule.
							DeleteBuilder<SharedPlanTriggeredAlert, ?> spTriggeredAlertdeleteBuilder 
									= spTriggeredAlertDao.deleteBuilder();
							spTriggeredAlertdeleteBuilder.where().eq("shared_plan_alert_rule_id", spAlertRule);
							spTriggeredAlertdeleteBuilder.delete();
						}
						
						// Delete alertRules.
						DeleteBuilder<SharedPlanAlertRule, ?> alertRuleBuilder = spAlertRuleDao.deleteBuilder();
						alertRuleBuilder.where().eq("shared_plan_plan_config_id", (SharedPlanPlanConfig)planConfig);
						alertRuleBuilder.delete();
					}	
					
					return true;
				}
			});

		}
		catch (Exception e) 
		{			
			Log.e(TAG, Log.format("<--> wipeAlertsAndTriggeredAlertsForPlanConfig(error [%s])", 
					e.getMessage()));
		}		
		
		return hSuccess;
	}
	
	@Override
	public boolean createAppInstallationEvent(AppInstallationEvent event) {
		boolean rSuccess = false;
		
		try {
			Dao<AppInstallationEvent, ?> appInstallationEventDao = getHelper().getAppInstallationEventDao();
			
			int rowsUpdated = appInstallationEventDao.create(event);
			rSuccess = (rowsUpdated == 1);
			
			Log.format("<--> createAppInstallationEvent(%s)", event.toString());
		} catch (SQLException sqle) {
			Log.e(TAG, Log.format("<--> createAppInstallationEvent(error [%s])", 
					sqle.getMessage()));
		}
		
		return rSuccess;
	}

	@Override
	public boolean deleteAppInstallationEvent(AppInstallationEvent event) {		
		boolean rSuccess = false;
		
		try {
			Dao<AppInstallationEvent, ?> appInstallationEventDao = getHelper().getAppInstallationEventDao();
			
			int rowsUpdated = appInstallationEventDao.delete(event);
			rSuccess = (rowsUpdated == 1);
			
			Log.format("<--> deleteAppInstallationEvent(%s)", event.toString());
		} catch (SQLException sqle) {
			Log.e(TAG, Log.format("<--> deleteAppInstallationEvent(error [%s])", 
					sqle.getMessage()));
		}

		return rSuccess;	
	}

	@Override
	public AppInstallationEvent fetchInstallationEventOnOrBefore(long timestamp, AppVersion appVersion) {
		AppInstallationEvent result = null;

		try {
            // Finds the newest installation event strictly before timestamp (lt, not le) for any
            // version of appVersion's app, by joining events to that app's versions.
            QueryBuilder<AppInstallationEvent, Integer> victimQueryBuilder = getHelper().getAppInstallationEventDao().queryBuilder();
		    QueryBuilder<AppVersion, Integer> appVersionQueryBuilder = getHelper().getAppVersionDao().queryBuilder();
		    
		    //Select the AppVersions with a specific app
		    appVersionQueryBuilder
			    .where()
			    .eq("app_id", appVersion.getApp());
		
			//Select the AppInstallationEvents with the specific AppVersions that occurred before the specified timestamp
            Where<AppInstallationEvent, Integer> where = victimQueryBuilder.where();
            
            where.and(where.lt("timestamp", new Date(timestamp)), where.in("app_version_id", new ColumnArg("app_version", "id")));
            
            //Descending order; queryForFirst limits the result to 1 event
            victimQueryBuilder.orderBy("timestamp", false);
		
		    result = victimQueryBuilder.join(appVersionQueryBuilder).queryForFirst();

			// appVersion.getApp() must be non-null, since both the filter and this log line read
			// it.
			Log.format("<--> fetchInstallationEventOnOrBefore(%d,%s => [%s])", timestamp, appVersion.getApp().getPackageName(), result);
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchInstallationEventOnOrBefore(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public List<AppInstallationEvent> fetchFirstAppInstallationEventsForAllAppsPriorToDate(final long cutoffDate) {
		List<AppInstallationEvent> results = new ArrayList<AppInstallationEvent>();

		try {
			List<AppInstallationEventTypeEnum> types = new ArrayList<AppInstallationEventTypeEnum>();
			
			// Only Install events, in ascending order, so each app's earliest install before
			// cutoffDate is returned.
			types.add(AppInstallationEventTypeEnum.Install);

			String queryString = buildLatestInstallationEventsSql(types, true, cutoffDate);
				
			final Dao<AppInstallationEvent, Integer> dao = getHelper().getAppInstallationEventDao();

		    GenericRawResults<AppInstallationEvent> events = 
		    		dao.queryRaw(queryString,
		    			new RawRowMapper<AppInstallationEvent>() {
							@Override
							public AppInstallationEvent mapRow(String[] columnNames,
									String[] resultColumns)
									throws SQLException {
								// Column 5 of the built SQL is ai.id, reloaded in full.
								return dao.queryForId( Integer.valueOf(resultColumns[5]) );
							}
		    			}
		    		);
		    
		    results.addAll(events.getResults());
			
			Log.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDate(%d) => [%d]", cutoffDate, results.size());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchFirstAppInstallationEventsForAllAppsPriorToDate(error [%s])", e.getMessage()));
		}
		
		return results;
	}

	@Override
	public List<AppInstallationEvent> fetchAppInstallationEventsForReporting(final long startDate, final long endDate) {
		List<AppInstallationEvent> results = new ArrayList<AppInstallationEvent>();

		try {
			List<AppInstallationEventTypeEnum> types = new ArrayList<AppInstallationEventTypeEnum>();
			
			// The first part takes each app's latest event of these four types before startDate,
			// its state when the range opens; the second adds every event inside [startDate,
			// endDate) except UninstallPending.
			types.add(AppInstallationEventTypeEnum.Install);
			types.add(AppInstallationEventTypeEnum.Upgrade);
			types.add(AppInstallationEventTypeEnum.Reinstall);
			types.add(AppInstallationEventTypeEnum.Uninstall);

			String initialQueryString = buildLatestInstallationEventsSql(types, false, startDate);

			// UNION ALL keeps both parts, and the trailing ORDER BY sorts the combined rows by
			// package name and time, so each app's baseline event precedes its events inside the
			// range.
			String midQueryString = 
				" UNION ALL " +
					"SELECT a.package_name,ai.app_version_id, ai.event_type, ai.plan_config_id, ai.timestamp, ai.id " +
						"FROM app_installation_event ai,app_version av,app a " + 
						"WHERE ai.app_version_id = av.id AND av.app_id = a.id " + 
						"AND ai.timestamp >= " + startDate + " AND ai.timestamp < " + endDate + " " +
					"AND ai.event_type != " + AppInstallationEventTypeEnum.UninstallPending.ordinal() + " " +
					"ORDER BY a.package_name,ai.timestamp";
			
			final String queryString = initialQueryString + midQueryString;
			
			final Dao<AppInstallationEvent, Integer> dao = getHelper().getAppInstallationEventDao();

		    GenericRawResults<AppInstallationEvent> events = 
		    		dao.queryRaw(queryString,
		    			new RawRowMapper<AppInstallationEvent>() {
							@Override
							public AppInstallationEvent mapRow(String[] columnNames,
									String[] resultColumns)
									throws SQLException {
								return dao.queryForId( Integer.valueOf(resultColumns[5]) );
							}
		    			}
		    		);
		    
		    results.addAll(events.getResults());
			
			Log.format("<--> AppInstallationEvent(%d,%d => [%d])", startDate, endDate, results.size());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> AppInstallationEvent(error [%s])", e.getMessage()));
		}
		
		return results;
	}

	@Override
	public boolean createCarrier(Carrier carrier) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getCarrierDao().create(carrier);
			result = (rowsCreated == 1);
			Log.format("<--> createCarrier(%s)", carrier.toString());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createCarrier(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean updateCarrier(Carrier carrier) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getCarrierDao().update(carrier);
			result = (rowsCreated == 1);
			Log.format("<--> updateCarrier(%s)", carrier.toString());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateCarrier(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
    public List<Carrier> fetchCarriersForMobileSubscriber(MobileSubscriber subscriber) {
		List<Carrier> results;
		
	    try {
	    	// The subscriber's home network is the filter; a null network ends in the generic
	    	// catch with an empty list.
	    	MobileNetwork network = subscriber.getHomeNetwork();
            QueryBuilder<Carrier, Integer> carrierQueryBuilder = getHelper().getCarrierDao().queryBuilder();
		    
		    carrierQueryBuilder
			    .where()
			    .in("mobile_network_id", network);
	
		    results = carrierQueryBuilder.query();
		    
    		Log.format("<--> fetchCarrierForMobileSubscriber(MobileSubscriber [%d], Mcc [%s], Mnc [%s] => [%d])", 
    				subscriber.getId(), network.getMcc(), network.getMnc(), results.size());
	    }
	    catch (SQLException e) {
	    	results = new ArrayList<Carrier>();
            Log.e(TAG, Log.format("<--> fetchCarrierForMobileSubscriber(SQLException [%s])", e.getMessage()));
	    }
	    catch (Exception e) {
	    	results = new ArrayList<Carrier>();
            Log.e(TAG, Log.format("<--> fetchCarrierForMobileSubscriber(error [%s])", e.getMessage()));
	    }
	    
	    return results;
    }
	
	@Override
	public boolean createZeroRatedAppRule(ZeroRatedAppRule app) {
		boolean result = false;
		
		try {
			PlanConfig planConfig = app.getPlanConfig();
			int rowsCreated = getHelper().getZeroRatedAppRuleDao().create(app);
			
			result = (rowsCreated == 1);
			// The cache for the rule's plan is refreshed only after the insert call; when create
			// throws it is left as it was.
			refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
			Log.format("<--> createZeroRatedApp(%s)", app.getApp());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createZeroRatedApp(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
    public List<ZeroRatedAppRule> fetchZeroRatedAppRules(App app) {
		List<ZeroRatedAppRule> results;
		
	    try {
            QueryBuilder<ZeroRatedAppRule, Integer> ruleQueryBuilder = getHelper().getZeroRatedAppRuleDao().queryBuilder();
		    
		    ruleQueryBuilder
			    .where()
			    .in("app_id", app);
	
		    results = ruleQueryBuilder.query();
		    
    		Log.format("<--> fetchZeroRatedAppRules(App uid[%d], name [%s] > [%d])", 
    				app.getUid(), app.getDisplayName(), 
    				results.size());
	    }
	    catch (SQLException e) {
	    	results = new ArrayList<ZeroRatedAppRule>();
            Log.e(TAG, Log.format("<--> fetchZeroRatedAppRules(SQLException [%s])", e.getMessage()));
	    }
	    catch (Exception e) {
	    	results = new ArrayList<ZeroRatedAppRule>();
            Log.e(TAG, Log.format("<--> fetchZeroRatedAppRules(error [%s])", e.getMessage()));
	    }
	    
	    return results;
    }
	
	@Override
    public ZeroRatedAppRule fetchZeroRatedAppRuleForAppAndPlanConfig(App app, PlanConfig planConfig) {
		ZeroRatedAppRule result = null;
		
	    // Reads the cached rules for the plan and returns the first whose app uid matches, or null
	    // when none does.
	    List<ZeroRatedAppRule> results = fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
	    
	    for (ZeroRatedAppRule rule : results) {
		    if (rule.getApp().getUid() == app.getUid()) {
		    	result = rule;
		    	break;
		    }
	    }

	    return result;
    }
	
	@Override
	public List<ZeroRatedAppRule> fetchAllZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) {
		List<ZeroRatedAppRule> results;
		
		// The whole lookup, including the database query on a miss, runs under the map's lock, so
		// concurrent callers for an uncached plan wait and then read the stored list.
		synchronized(helper.zeroRatedAppRuleMap) {
			
			// Keys are PlanConfig objects, so lookups depend on PlanConfig's equals and hashCode.
			results = helper.zeroRatedAppRuleMap.get(planConfig);
			
			if (results == null) {
			
			    try {
		            QueryBuilder<ZeroRatedAppRule, Integer> ruleQueryBuilder = getHelper().getZeroRatedAppRuleDao().queryBuilder();
				    
				    ruleQueryBuilder
					    .where()
					    .in("plan_config_id", planConfig);
			
				    results = ruleQueryBuilder.query();
				    
				    // The list itself is cached and returned, so every caller receives the same
				    // instance.
				    helper.zeroRatedAppRuleMap.put(planConfig, results);
			    	
		    		Log.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(planConfig [%d] > [%d])", 
		    				planConfig.getId(), results.size());
			    }
			    catch (SQLException e) {
			    	// A failure returns an empty list that is not cached, so the next call queries
			    	// again.
			    	results = new ArrayList<ZeroRatedAppRule>();
		            Log.e(TAG, Log.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(SQLException [%s])", e.getMessage()));
			    }
			    catch (Exception e) {
			    	results = new ArrayList<ZeroRatedAppRule>();
		            Log.e(TAG, Log.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(error [%s])", e.getMessage()));
			    }
			}
		}
	    
	    return results;
	}

	@Override
	public boolean updateZeroRatedAppRule(ZeroRatedAppRule app) {
		boolean result = false;
		
		try {
			PlanConfig planConfig = app.getPlanConfig();
			int rowsCreated = getHelper().getZeroRatedAppRuleDao().update(app);
			result = (rowsCreated == 1);
			refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
			Log.format("<--> updateZeroRatedApp(%s)", app.getApp());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateZeroRatedApp(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean deleteZeroRatedAppRule(ZeroRatedAppRule app) {
		boolean result = false;
		
		try {
			PlanConfig planConfig = app.getPlanConfig();
			int rowsCreated = getHelper().getZeroRatedAppRuleDao().delete(app);
			result = (rowsCreated == 1);
			refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
			Log.format("<--> deleteZeroRatedApp(%s)", app.getApp());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteZeroRatedApp(%s, error [%s])", app.getApp(), e.getMessage()));
		}
		
		return result;
	}
	
	@Override
	public boolean wipeZeroRatedAppRulesForPlanConfig(final PlanConfig planConfig) {
		boolean result = false;
		
		try {
			result = TransactionManager.callInTransaction(getHelper().getConnectionSource(), 
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						
						DeleteBuilder<ZeroRatedAppRule, Integer> zeroRatedDeleteBuilder = getHelper().getZeroRatedAppRuleDao().deleteBuilder();
			
						zeroRatedDeleteBuilder.where().eq("plan_config_id", planConfig);
			
						zeroRatedDeleteBuilder.delete();
	
						// The cache is reloaded inside the transaction, after the delete, so it
						// reads the emptied set.
						refreshZeroRatedAppRulesMapForPlanConfig(planConfig);
						
						return true;
					}
				}
			);
		}
		catch (Exception e) {
            Log.e(TAG, Log.format("<--> deleteZeroRatedAppRulesForPlanConfig(error [%s])", e.getMessage()));
            result = false;
		}

		return result;
	}

	@Override
	public boolean createAvailableRegion(AvailableRegion region) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getAvailableRegionDao().create(region);
			result = (rowsCreated == 1);
			
			Log.format("<--> createAvailableRegion(%s)", region.toString());
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createAvailableRegion(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean updateAvailableRegion(AvailableRegion region) {
		boolean result = false;
		
		try {
			int rowsUpdated = getHelper().getAvailableRegionDao().update(region);
			result = (rowsUpdated == 1);
			
			Log.format("<--> updateAvailableRegion(%s)", region.toString());
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> updateAvailableRegion(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public List<AvailableRegion> fetchAllAvailableRegions() {
		List<AvailableRegion> results;
		
		try {
			results = getHelper().getAvailableRegionDao().queryForAll();
			Log.format("<--> fetchAllAvailableRegions([%d])", results.size());
		} 
		catch (SQLException e) {
			results = new ArrayList<AvailableRegion>();
            Log.e(TAG, Log.format("<--> fetchAllAvailableRegions(error [%s])", e.getMessage()));
		}
		
		return results;
	}
	
	@Override
    public AvailableRegion fetchAvailableRegionByCode(String name) {
		AvailableRegion result = null;
		
	    try {
            QueryBuilder<AvailableRegion, Integer> contextQueryBuilder = getHelper().getAvailableRegionDao().queryBuilder();
		    
		    contextQueryBuilder
			    .where()
			    .eq("region_code", name);
		
			result = contextQueryBuilder.queryForFirst();
		    
	        Log.format("<--> fetchAvailableRegionByName([%d])", (result == null) ? -1 : result.getId());
	    }
	    catch (SQLException e) {
	        Log.e(TAG, Log.format("<--> fetchAllAvailableRegions(error [%s])", e.getMessage()));
	    }
	    
	    return result;
    }

	@Override
	public AvailableRegion fetchDefaultRegion() {
		// The default region code is kept in persistent context; when the key is unset, the empty
		// default is looked up.
		return fetchAvailableRegionByCode(
				fetchPersistentContextAsString("region_request_default_region", ""));
	}

	@Override
	public boolean wipeAvailableRegions() {
		boolean result = false;
		
		try {
			getHelper().getAvailableRegionDao().deleteBuilder();
	
			result = TransactionManager.callInTransaction(getHelper().getConnectionSource(), 
				new Callable<Boolean>() {
					public Boolean call() throws Exception {
						// Removes every region in one transaction.
						getHelper().getAvailableRegionDao().deleteBuilder().delete();
						return true;
					}
				}
			);
		}
		catch (Exception e) {
            Log.e(TAG, Log.format("<--> wipeAvailableRegions(error [%s])", e.getMessage()));
            result = false;
		}
		
		return result;
	}

	@Override
    public boolean deleteAvailableRegionByCode(String code) {
	    boolean result = true;
	    
	    try {
			DeleteBuilder<AvailableRegion, Integer> deleteBuilder = 
					getHelper().getAvailableRegionDao().deleteBuilder();
			
			deleteBuilder
				.where()
				.eq("region_code", code);
			
			int rowsDeleted = deleteBuilder.delete();
			
			// Exactly one deleted row counts as success; no match, or duplicate codes, give false.
			result = (rowsDeleted == 1);
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> wipeAvailableRegions(error [%s])", e.getMessage()));
            result = false;
		}

	    return result;
    }

	@Override
	public boolean createAvailablePlan(AvailablePlan plan) {
		boolean result = false;
		
		try {
			int rowsCreated = getHelper().getAvailablePlanDao().create(plan);
			result = (rowsCreated == 1);
			
			Log.format("<--> createAvailablePlan(%s)", plan.toString());
		} 
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> createAvailablePlan(error [%s])", e.getMessage()));
		}
		
		return result;
	}

	@Override
	public boolean updateAvailablePlan(AvailablePlan plan) {
		
		boolean result = false;
		
		// An id of 0 marks a plan never stored, so it is created instead of updated.
		if (plan.getId() == 0) {
			
			result = createAvailablePlan(plan);
		}
		else {
			
			try {
				int rowsModified = getHelper().getAvailablePlanDao().update(plan);
				result = (rowsModified == 1);
				
				Log.format("<--> updateAvailablePlan(%s)", plan.toString());
			}
			catch (SQLException e) {
	            Log.e(TAG, Log.format("<--> updateAvailablePlan(error [%s])", e.getMessage()));
			}
		}
		
		return result;
	}

	@Override
    public boolean batchUpdateAvailablePlans(final List<AvailablePlan> plans) {
		boolean result = false;
		
		final Dao<AvailablePlan, Integer> dao = getHelper().getAvailablePlanDao();
		
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
	
				@Override
				public Boolean call() throws Exception {

					// The same id rule applies to each plan, and all writes run inside one
					// callBatchTasks call.
					for (AvailablePlan plan : plans) {
						if (plan.getId() == 0) {
							dao.create(plan);
						}
						else {
							dao.update(plan);
						}
					}

					return true;
				}
			};
	
			// callBatchTasks returns the callable's true; any exception gives false.
			result = dao.callBatchTasks(callable);
		}
		catch (Exception e) {
            Log.e(TAG, Log.format("<--> batchUpdateAvailablePlans(error [%s])", e.getMessage()));
            result = false; 
		}
			
		return result;
    }

	@Override
	public List<AvailablePlan> fetchAllAvailablePlans() {
		List<AvailablePlan> results;
		
		try {
			results = getHelper().getAvailablePlanDao().queryForAll();
			Log.format("<--> fetchAllAvailablePlans([%d])", results.size());
		} 
		catch (SQLException e) {
			results = new ArrayList<AvailablePlan>();
            Log.e(TAG, Log.format("<--> fetchAllAvailablePlans(error [%s])", e.getMessage()));
		}
		
		return results;
	}

	@Override
	public List<AvailablePlan> fetchAllValidAvailablePlans() {
		List<AvailablePlan> results;

		try {
			QueryBuilder<AvailablePlan, Integer> planQueryBuilder = getHelper().getAvailablePlanDao().queryBuilder();

			// Keeps plans that are valid or that are the user's own plan.
			planQueryBuilder
				.where()
				.eq("is_valid", true)
				.or()
				.eq("is_my_plan", true);

			results = planQueryBuilder.query();

			Log.format("<--> fetchAllValidAvailablePlans([%d])", results.size());
		}
		catch (SQLException e) {
			results = new ArrayList<AvailablePlan>();
			Log.e(TAG, Log.format("<--> fetchAllValidAvailablePlans(error [%s])", e.getMessage()));
		}

		return results;
	}

	@Override
	public List<AvailablePlan> fetchAllRecommendedPlansWithoutDetails(boolean includeMyPlan, RecommendedPlanFilter filter) {

		// -1 for both ranks disables the priority range in buildRecommendedPlansSql, and false
		// leaves out the plan column.
		return fetchRecommendedPlans(-1, -1, includeMyPlan, false, filter);
	}	

	@Override
    public List<AvailablePlan> fetchRecommendedPlansIncludingMyPlan() {
		List<AvailablePlan> results;
		
		try {
			QueryBuilder<AvailablePlan, Integer> planQueryBuilder = getHelper().getAvailablePlanDao().queryBuilder();
			
			planQueryBuilder
				.where()
				.gt("recommended_priority", 0);
			
			// Ordered by ascending priority. The user's own plan is included only when its
			// priority is above 0, since no is_my_plan test is made.
			planQueryBuilder.orderBy("recommended_priority", true);
			
			results = planQueryBuilder.query();
			
			Log.format("<--> fetchRecommendedPlans([%d])", results.size());
		} 
		catch (SQLException e) {
			results = new ArrayList<AvailablePlan>();
            Log.e(TAG, Log.format("<--> fetchRecommendedPlans(error [%s])", e.getMessage()));
		}
		
		return results;
    }
	
	@Override
    public List<AvailablePlan> fetchRecommendedPlans(
    		final int rankFrom,
    		final int rankTo,
    		final boolean includeMyPlan,
    		final boolean includePlanDetails,
    		final RecommendedPlanFilter filter) {
		
		List<AvailablePlan> results = new ArrayList<AvailablePlan>();
		
		try {
			String queryString = buildRecommendedPlansSql(rankFrom, rankTo, includeMyPlan, includePlanDetails, filter);

			final Dao<AvailablePlan, Integer> dao = getHelper().getAvailablePlanDao();

			GenericRawResults<AvailablePlan> capps = 
					dao.queryRaw(queryString,
						new RawRowMapper<AvailablePlan>() {
							@Override
							public AvailablePlan mapRow(String[] columnNames,
									String[] resultColumns)
									throws SQLException {
								
								AvailablePlan plan = new AvailablePlan();
																
								// Columns follow the SELECT order of buildRecommendedPlansSql: 0
								// id through 13 recommended_priority, which becomes the plan's
								// order, and 14 the plan blob when requested.
								plan.setId( Integer.valueOf(resultColumns[0]) );
								plan.setPlanId( resultColumns[1] );
								plan.setPlanName( resultColumns[2] );
								plan.setPlanPrice( Float.valueOf(resultColumns[3]) );
								plan.setCarrierLogo( resultColumns[4] );
								plan.setCarrierName( resultColumns[5] );
								plan.setCost( Float.valueOf(resultColumns[6]) );
								plan.setDataLimit( Long.valueOf(resultColumns[7]) );
								plan.setVoiceLimit( Long.valueOf(resultColumns[8]) );
								plan.setTextLimit( Long.valueOf(resultColumns[9]) );
								plan.setIsMyPlan( Integer.valueOf(resultColumns[10]) != 0 );
								plan.setIsRecommended( Integer.valueOf(resultColumns[11]) != 0 );
								plan.setDeviceCount( Integer.valueOf(resultColumns[12]) );
								plan.setOrder( Integer.valueOf(resultColumns[13]) );
								
								if (includePlanDetails) {
									plan.setPlan( resultColumns[14] );
								}

								return plan;
							}
						}
					);
		    
			results.addAll( capps.getResults() );			
		}
		catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchRecommendedPlans(error [%s])", e.getMessage()));
		}
		
		return results;
    }

    private static String buildRecommendedPlansSql(int fromPriority, int toPriority, boolean isMyPlan, boolean selectPlanBlob, RecommendedPlanFilter filter)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("id").append(", ").append("plan_id").append(", ")
                .append("plan_name").append(", ").append("plan_price").append(", ")
                .append("carrier_logo").append(", ").append("carrier_name").append(", ")
                .append("cost").append(", ").append("data_limit").append(", ")
                .append("voice_limit").append(", ").append("text_limit").append(", ")
                .append("is_my_plan").append(", ").append("is_recommended").append(", ")
                .append("device_count").append(", ").append("recommended_priority");

        if (selectPlanBlob)
            sb.append(", ").append("plan");

        sb.append(" FROM ").append("available_plan").append(" ");

        // Build the WHERE clause
        sb.append("WHERE (");

        // All filters sit inside one parenthesized group, and the is_my_plan test is added after
        // it.
        sb.append("recommended_priority").append(" > ").append(0);

        // The range applies only when both bounds are non-negative and ordered: 1 and 3 keep
        // priorities 1 to 3, while -1 and -1 keep every positive priority.
        if (fromPriority >= 0 && toPriority >= fromPriority)
        {
            sb.append(" AND ")
                    .append("recommended_priority").append(" >= ").append(fromPriority).append(" AND ")
                    .append("recommended_priority").append(" <= ").append(toPriority);
        }

        int lineLimit = filter == null ? 0 : filter.getMaxLines();
        // A null filter or a line limit of 0 means no device-count limit.
        if (lineLimit != 0)
        {
            sb.append(" AND ")
                    .append("device_count").append(" <= ").append(lineLimit);
        }

        List<String> carrierFilters = filter == null ? null : filter.getCarriers();
        if (carrierFilters != null)
        {
            sb.append(" AND ").append("carrier_name").append(" NOT IN (");

            boolean isFirst = true;
            for (String carrier : carrierFilters)
            {
                if (isFirst)
                    isFirst = false;

                else
                    sb.append(", ");

                // Carrier names are spliced in as quoted literals with single quotes doubled. An
                // empty list gives NOT IN (), which SQLite accepts as excluding nothing.
                sb.append("'").append(carrier.replaceAll("'", "''")).append("'");
            }

            sb.append(") ");
        }

        sb.append(") ");

        // With isMyPlan the condition becomes (filters) OR is_my_plan = 1, so the user's own plan
        // is returned even when it fails every filter; otherwise AND is_my_plan <> 1 removes it.
        if (isMyPlan)
        {
            sb.append(" OR ")
                    .append("is_my_plan").append(" = 1");
        }

        else
        {
            sb.append(" AND ")
                    .append("is_my_plan").append(" <> 1");
        }

        // Build the ORDER clause
        sb.append(" ORDER BY ").append("recommended_priority");

        return sb.toString();
    }

    @Override
    public int fetchUnseenRecommendedPlanCount(RecommendedPlanFilter filter)
    {
        int count = -1;

        try
        {
            QueryBuilder<AvailablePlan, Integer> queryBuilder = getHelper().getAvailablePlanDao().queryBuilder();
            // Counts plans still flagged is_recommended. updateLastSeenAvailablePlanOrder clears
            // that flag, so the count covers plans marked since its last call; -1 means an error.
            Where<AvailablePlan, Integer> where = queryBuilder.where().eq("is_recommended", true);

            // With a filter, its carriers are excluded and device_count is capped at the filter's
            // maximum lines as given.
            if (filter != null)
                where.and().notIn("carrier_name", filter.getCarriers()).and().le("device_count", filter.getMaxLines());

            queryBuilder.setWhere(where);

            count = (int)queryBuilder.countOf();

            Log.format("<--> fetchUnseenRecommendedPlanCount([%d])", count);
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchUnseenRecommendedPlanCount(error [%s])", e.getMessage()));
        }

        return count;
    }

    @Override
    public void updateLastSeenAvailablePlanOrder()
    {
        try
        {
            // Copies each plan's current priority into last_recommended_priority and clears
            // is_recommended on every row, in one statement.
            String sql = String.format("UPDATE `%s` SET `%s` = `%s`, `%s` = 0", "available_plan",
                    "last_recommended_priority", "recommended_priority",
                    "is_recommended");

            getHelper().getAvailablePlanDao().updateRaw(sql);
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> updateLastSeenAvailablePlanOrder(error [%s])", e.getMessage()));
        }
    }

    @Override
    public AvailablePlan fetchAvailablePlanByPlanId(String planId)
    {
        try
        {
            QueryBuilder<AvailablePlan, Integer> queryBuilder = getHelper().getAvailablePlanDao().queryBuilder();
            queryBuilder.where().eq("plan_id", planId);
            List<AvailablePlan> plans = queryBuilder.query();
            // Several plans with the same plan_id return the first; none gives null, as does an
            // error.
            if (!plans.isEmpty())
            {
                return plans.get(0);
            }
        }
        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAvailablePlanByPlanId(error [%s])", e.getMessage()));
        }

        return null;
    }

    @Override
    public List<String> fetchAllDistinctCarrierNames()
    {
        List<String> carriers = new ArrayList<String>();

        try
        {
            StringBuilder sb = new StringBuilder();
            // Carriers of recommended plans other than the user's own, each listed once and sorted
            // by name.
            sb.append("SELECT DISTINCT ").append("carrier_name").append(" FROM ").append("available_plan").append(" ");
            sb.append("WHERE ").append("recommended_priority").append(" > ").append(0).append(" ");
            sb.append(" AND ").append("is_my_plan").append(" <> 1 ");
            sb.append(" ORDER BY ").append("carrier_name");

            GenericRawResults<String> fetchedCarriers = getHelper().getAvailablePlanDao().queryRaw(sb.toString(), new RawRowMapper<String>()
            {
                @Override
                public String mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    return strings2[0];
                }
            });

            carriers.addAll(fetchedCarriers.getResults());

            Log.format("<--> fetchAllDistinctCarrierNames([%d])", carriers.size());
        }

        catch (Exception e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAllDistinctCarrierNames(error [%s])", e.getMessage()));
        }

        return carriers;
    }

    @Override
    public int fetchAvailablePlanCount()
    {
        int count = 0;

        try
        {
            // Counts recommended plans, priority above 0, other than the user's own; 0 on error.
            count = (int)getHelper().getAvailablePlanDao().queryBuilder().where().gt("recommended_priority", 0).and()
                    .eq("is_my_plan", false).countOf();
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAvailablePlanCount(error [%s])", e.getMessage()));
        }

        return count;
    }

    @Override
    public boolean removeAvailablePlan(AvailablePlan availablePlan)
    {
        boolean success = false;

        try
        {
            success = getHelper().getAvailablePlanDao().delete(availablePlan) == 1;

            if (success)
            {
                // The cost calculations are removed only after the plan row was. success is then
                // taken from that second delete, so it is true only when exactly one calculation
                // row went.
                DeleteBuilder<PlanCostCalculation, Integer> queryBuilder = getHelper().getPlanCostCalculationDao().deleteBuilder();
                queryBuilder.where().eq("available_plan_id", availablePlan.getId());

                success = queryBuilder.delete() == 1;
            }
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> removeAvailablePlan(error [%s])", e.getMessage()));
        }

        return success;
    }

    @Override
    public MobileSubscriber fetchCurrentMobileSubscriberForAvailablePlans()
    {
        MobileSubscriber mobileSubscriber = null;

        try
        {
            StringBuilder sb = new StringBuilder();
            // Distinct subscribers that own available plans; the first returned is used, and none
            // gives null.
            sb.append("SELECT DISTINCT ms.id FROM ").append("available_plan").append(" AS ap JOIN ").append("mobile_subscriber")
                    .append(" AS ms ON ap.").append("mobile_subscriber_id").append(" = ms.").append("id");

            final Dao<MobileSubscriber, Integer> dao = getHelper().getMobileSubscriberDao();

            GenericRawResults<MobileSubscriber> results = dao.queryRaw(sb.toString(), new RawRowMapper<MobileSubscriber>()
            {
                @Override
                public MobileSubscriber mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    return dao.queryForId(Integer.valueOf(strings2[0]));
                }
            });

            mobileSubscriber = results.getFirstResult();
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchCurrentMobileSubscriberForAvailablePlans(error [%s])", e.getMessage()));
        }

        return mobileSubscriber;
    }

    @Override
    public int wipeAllAvailablePlansAndCalculations()
    {
        int statementCount = 0;

        try
        {
            // Both tables are cleared with TableUtils.clearTable, and the two returned counts are
            // added together.
            statementCount += TableUtils.clearTable(getHelper().getConnectionSource(), AvailablePlan.class);
            statementCount += TableUtils.clearTable(getHelper().getConnectionSource(), PlanCostCalculation.class);

            String.format(Locale.US, "<-- wipeAllAvailablePlansAndCalculations executed statements: %d", statementCount);
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> wipeAllAvailablePlansAndCalculations(error [%s])", e.getMessage()));
        }

        return statementCount;
    }

    /**
     * Joins the plan ids with commas: plans 4 and 9 give '4,9', and an empty list gives an empty
     * string.
     */
    private static String joinPlanConfigIds(List<PlanConfig> planConfigIds)
    {
        List<Integer> integerIds = new ArrayList<Integer>();
        for (PlanConfig planConfig : planConfigIds)
            integerIds.add(planConfig.getId());
        return StringUtil.join(integerIds, ",");
    }

    private static String planConfigFilterClause(String planConfigIdFieldName,
                                                 List<PlanConfig> planConfigFilter,
                                                 boolean includeNullPlanConfigIdForNonRoamingWifi)
    {
        final StringBuilder filterClause = new StringBuilder();
        // Example: field 'u.plan_config_id', plans 4 and 9, flag true and one non-roaming Wifi
        // plan give (u.plan_config_id IN (4,9) OR u.plan_config_id IS NULL); with the flag false
        // the NULL test is left out.
        filterClause.append("(").append(planConfigIdFieldName).append(" IN (").append(joinPlanConfigIds(planConfigFilter)).append(")");
        if (includeNullPlanConfigIdForNonRoamingWifi && hasNonRoamingWifiPlan(planConfigFilter))
        {
            filterClause.append(" OR ").append(planConfigIdFieldName).append(" IS NULL");
        }
        filterClause.append(")");
        return filterClause.toString();
    }

    private static boolean hasNonRoamingWifiPlan(List<PlanConfig> planConfigFilter)
    {
        // Returns true as soon as one plan is in Wifi mode and not roaming.
        for (PlanConfig planConfig : planConfigFilter)
            if (planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi && !planConfig.getIsRoaming())
                return true;
        return false;
    }

    // Builds the condition on the bit flags of the usage rows
    private static String usageFilterClause(UsageFilterEnum filter)
    {
        final String filterClause;
        // Every case returns text starting with AND, or an empty string, so callers append it
        // straight after another condition. A null filter makes the switch throw
        // NullPointerException.
        switch (filter)
        {
            case All:
                filterClause = "";
                break;
            case ZeroRatedOnly:
                // Keeps rows with bit 32, or with bit 8 where bit 16 is clear or bit 64 is set.
                // Example: flags 8 pass, 24 fail and 88 pass.
                filterClause = English.format(" AND (u.flags & %d <> 0 OR (u.flags & %d <> 0 AND (u.flags & %d = 0 OR u.flags & %d <> 0)))",
                        32, 8, 16, 64);
                break;
            // Example for the mask below: flags 0 or 16 pass the first test, 24 passes the second
            // since 24 & 120 = 24, and 8 fails both.
            case NonZeroRatedOnly:
                // 40 is 32 | 8, so "flags & 40 = 0" means neither of those two bits is set. 120 is
                // 64 | 32 | 16 | 8: a zero-rated app without usage access, in no zero-rated slot.
                filterClause = English.format(" AND (u.flags & %d = 0 OR u.flags & %d = %d)",
                        40, 120, 24);
                break;
            // Keeps rows with none of bits 8, 16 and 32 (mask 56), or with bit 64 set and bits 8
            // and 32 clear (mask 104 equal to 64). Example: flags 80 pass through the second test,
            // while 72 fails both.
            case NonZeroRatedWithUsagePermission:
                filterClause = English.format(" AND (u.flags & %d = 0 OR u.flags & %d = %d)",
                        56, 104, 64);
                break;
            // Any value without a case adds no condition.
            default:
                filterClause = "";
                break;
        }
        return filterClause;
    }

    private List<Usage> fetchAppDataUsage2(long startTimestamp, long endTimestamp, 
            final List<PlanConfig> planConfigs, boolean excludeSuperApps, UsageFilterEnum filter)
    {
        List<Usage> appDataUsage = new ArrayList<Usage>();
        try
        {
            String sql;
            // excludeSuperApps, the isOnline argument of fetchAppUsage, keeps only uids below
            // SuperApps.getPseudoAppBaseUid() and returns just the three apps with the largest
            // ingress plus egress. Otherwise every app with data usage is returned, in no set
            // order.
            if (excludeSuperApps)
            {
                String pseudoAppBoundary = " AND uid < " + SuperApps.getPseudoAppBaseUid();
                
                // Rows are grouped by app uid, so all versions of one app are summed, and
                // MAX(av.id) picks the highest version id as its representative.
                sql = "SELECT SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress, " +
                        "MAX(av.id) as app_version_id, " +
                        "MAX(a.display_name) as display_name, " +
                        "a.uid as uid " +
                        "FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id" +
                        " LEFT JOIN app as a on av.app_id=a.id " +
                        "WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() +
                        " AND u.app_version_id IS NOT NULL" + pseudoAppBoundary +
                        " AND u.timestamp >= " + startTimestamp +
                        " AND u.timestamp < " + endTimestamp +
                        " AND " + planConfigFilterClause("u.plan_config_id", planConfigs, false) +
                        usageFilterClause(filter) + " " +
                        "GROUP BY uid " + "ORDER BY SUM(u.ingress_usage) + SUM(u.egress_usage) DESC " +
                        " LIMIT 3 ";
            }
            else
            {
                sql = "SELECT SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress, " +
                        "MAX(av.id) as app_version_id, " +
                        "MAX(a.display_name) as display_name, " +
                        "a.uid as uid FROM " +
                        "usage as u LEFT JOIN " +
                        "app_version as av on u.app_version_id" +
                        "=av.id" +
                        " LEFT JOIN app as a on av.app_id=a.id" +
                        " WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() +
                        " AND u.app_version_id IS NOT NULL" +
                        " AND u.timestamp >= " + startTimestamp +
                        " AND u.timestamp < " + endTimestamp +
                        " AND " + planConfigFilterClause("u.plan_config_id", planConfigs, false) +
                        usageFilterClause(filter) + " " +
                        "GROUP BY uid";
            }
            
            GenericRawResults<Usage> appDataUsageResults = getHelper().getUsageDao().queryRaw(sql, new RawRowMapper<Usage>()
            {
                @Override
                public Usage mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    Usage usage = new Usage();
                    usage.setUsageTimestamp(new Date(startTimestamp));
                    usage.setUsageCategory(UsageCategoryEnum.Data);
                    usage.setPlanConfig(planConfigs.size() > 0 ? planConfigs.get(0) : null);
                    // Column 2 is that version id, reloaded for each row.
                    usage.setAppVersion(getHelper().getAppVersionDao().queryForId(Integer.valueOf(strings2[2])));
                    usage.setIngressUsage(Long.valueOf(strings2[0]));
                    usage.setEgressUsage(Long.valueOf(strings2[1]));

                    return usage;
                }
            });
            appDataUsage.addAll(appDataUsageResults.getResults());
            Log.format("<--> fetchAppDataUsage(%d,%d,%s => [%d]",
                    startTimestamp, endTimestamp, joinPlanConfigIds(planConfigs), appDataUsage.size());
        }
        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAppDataUsage(error [%s])", e.getMessage()));
        }
        return appDataUsage;
    }
    
    private List<Usage> fetchAppFaceTimeUsage2(long startTimestamp, long endTimestamp, final List<PlanConfig> planConfigs)
    {
        List<Usage> appDataUsage = new ArrayList<Usage>();
        try
        {
            StringBuilder sb = new StringBuilder();

            // Each FaceTime record spans [timestamp, timestamp + ingress_usage]; the span is
            // clamped to the report period before the durations are summed, so calls that
            // began before the period or were still ongoing at its end count only their
            // part inside the period.

            String minTime = English.format("MAX(%d,u.timestamp)", startTimestamp);
            String maxTime = English.format("MIN(%d,u.timestamp + u.ingress_usage)", endTimestamp);
            sb.append("SELECT ");
            // The clamped spans are summed in milliseconds and divided by 1000 with integer
            // division. Example: range 1000 to 5000, a row at 500 lasting 2000 ends at 2500 and
            // counts 2500 - 1000 = 1500 ms, which is 1 second. MAX(0, ...) keeps spans outside the
            // range from subtracting.
            sb.append("(SUM(MAX(0, ").append(maxTime).append(" - ").append(minTime).append("))) / 1000 as duration, ");
            sb.append("MAX(av.id) as ").append("app_version_id").append(", ");
            sb.append("MAX(a.display_name) as ").append("display_name").append(", ");
            sb.append("a.uid as ").append("uid").append(" ");
            sb.append("FROM ").append("usage").append(" as u ");
            sb.append("LEFT JOIN ").append("app_version").append(" as av on u.").append("app_version_id").append("=av.").append("id").append(" ");
            sb.append("LEFT JOIN ").append("app").append(" as a on av.").append("app_id").append("=a.").append("id").append(" ");
            sb.append("WHERE u.").append("usage_category").append(" = ").append(UsageCategoryEnum.FaceTime.ordinal()).append(" ");
            sb.append("AND u.").append("app_version_id").append(" IS NOT NULL");

            // exclude usage of specific super apps with hidden FaceTime UI
            int[] uidsWithHiddenFacetime = SuperApps.getSuperAppUidsWithHiddenFacetime();
            // The NOT IN clause is added only when the uid list is non-empty.
            if (uidsWithHiddenFacetime.length > 0)
            {
                sb
                        .append(" AND a.")
                        .append("uid")
                        .append(" NOT IN (")
                        .append(StringUtil.join(uidsWithHiddenFacetime, ","))
                        .append(")");
            }

            // Pre-filters to rows overlapping the range, the same overlap test as
            // fetchAppOpenCountsForUid.
            sb.append(" AND u.").append("timestamp").append(" < ").append(endTimestamp).append(" AND ");
            sb.append("u.").append("timestamp").append(" + u.").append("ingress_usage").append(" > ").append(startTimestamp);
            // Passing true also admits rows with no plan when a non-roaming Wifi plan is among the
            // plans.
            sb.append(" AND ").append(planConfigFilterClause("u.plan_config_id", planConfigs, true));
            // HAVING drops apps whose total rounds down to 0 seconds, that is under 1000 ms inside
            // the range.
            sb.append(" GROUP BY uid HAVING duration > 0");

            GenericRawResults<Usage> appDataUsageResults = getHelper().getUsageDao().queryRaw(sb.toString(), new RawRowMapper<Usage>()
            {
                @Override
                public Usage mapRow(String[] strings, String[] strings2) throws SQLException
                {
                    Usage usage = new Usage();
                    usage.setUsageTimestamp(new Date(startTimestamp));
                    usage.setUsageCategory(UsageCategoryEnum.FaceTime);
                    usage.setPlanConfig(planConfigs.size() > 0 ? planConfigs.get(0) : null);
                    usage.setAppVersion(getHelper().getAppVersionDao().queryForId(Integer.valueOf(strings2[1])));
                    // The duration in seconds goes into ingress usage; egress is left unset.
                    usage.setIngressUsage(Long.valueOf(strings2[0]));

                    return usage;
                }
            });

            appDataUsage.addAll(appDataUsageResults.getResults());
            Log.format("<--> fetchAppFaceTimeUsage(%d,%d,%s => [%d]",
                    startTimestamp, endTimestamp, joinPlanConfigIds(planConfigs), appDataUsage.size());
        }

        catch (SQLException e)
        {
            Log.e("PersistentStoreManager", Log.format("<--> fetchAppFaceTimeUsage(error [%s])", e.getMessage()));
        }

        return appDataUsage;
    }

    /**
     * @return Offset in milliseconds for the current default time zone to UTC.
     */
    private static long getTimeZoneOffset(long timestamp)
    {
        // Includes any daylight-saving shift in effect at that instant; for example a zone at
        // UTC+1 observing summer time gives 7,200,000 for a summer timestamp.
        return (TimeZone.getDefault().getOffset(timestamp));
    }

    private static long intervalToMillis(IntervalTypeEnum interval, int count)
    {
        // Example: Hourly with count 2 gives 7,200,000 and Weekly with 1 gives 604,800,000. The
        // constants are long, so the product is computed in long arithmetic.
        switch (interval)
        {
            case Hourly:
                return (3600000L * count);

            case Daily:
                return (86400000L * count);

            case Weekly:
                return (604800000L * count);
        }

        // Any other type, Monthly included, throws IllegalArgumentException; a null interval
        // throws NullPointerException from the switch.
        throw new IllegalArgumentException("Invalid interval type");
    }

    /**
     * Helper method to build the dynamic Query to compute bucketed usage for aggregated
     * FaceTime or SMS usage over a time range
     *
     * @param startTimestamp   The start timeStamp.
     * @param endTimestamp     The end timeStamp.
     * @param timezoneOffset   The time zone offset added to the timestamps before bucketing.
     * @param bucketSize       The interval for each bucket.
     * @param phoneNumber      A {@link PhoneNumber} object that represents a phone number (for sms usage) that we want
     *                         to filter by. This is usually supplied if we want the usage for a given contact.
     * @param usageCategories The array of {@link UsageCategoryEnum} that the UsageCategory field should
     *                         be one of.
     *
     * @return The dynamic query {@link String}.
     */
    private static String buildTelephonyUsageBucketSql(long startTimestamp, long endTimestamp, long timezoneOffset,
                                                       long bucketSize,
                                                       PhoneNumber phoneNumber, UsageCategoryEnum... usageCategories)
    {
        StringBuilder sb = new StringBuilder();

        // Compute the bucket start timestamp as return column
        String computedBucketStartTimestamp = English.format("(u.timestamp - ((u.timestamp + %d)  %% %d)) as clamped_timestamp, ",
                timezoneOffset, bucketSize);

        sb.append("SELECT ").append(computedBucketStartTimestamp);

        // Return  column that represent SUM(Tx) and SUM(Rx)
        sb.append("SUM(u.").append("ingress_usage").append(") as ingress, ");
        sb.append("SUM(u.").append("egress_usage").append(") as egress, ");

        // Return column that represents usage Category
        sb.append("usage_category");
        sb.append(" FROM ").append("usage").append(" as u ");

        // One category gives a bare equality; several are OR'd inside parentheses so the AND
        // clauses after them bind to the whole group, as in WHERE ( u.usage_category = a OR
        // u.usage_category = b ). The array must not be empty here, which
        // fetchBucketedTelephonyUsage ensures by returning early.
        if (usageCategories.length == 1)
        {
            sb.append("WHERE u.").append("usage_category").append(" = ").append(usageCategories[0].ordinal());
        }

        else
        {
            sb.append("WHERE ( ");

            for (int i = 0; i < usageCategories.length; ++i)
            {
                sb.append("u.").append("usage_category").append(" = ").append(usageCategories[i].ordinal());

                if (i == usageCategories.length - 1)
                    sb.append(" )");

                else
                    sb.append(" OR ");
            }
        }

        // Constraint on start timeStamp and end timeStamp
        sb.append(" AND u.").append("timestamp").append(" >= ").append(startTimestamp);
        sb.append(" AND u.").append("timestamp").append(" < ").append(endTimestamp);

        // Constraint for phone number if it is present
        if (phoneNumber != null)
        {
            // Only a stored number, with an id above 0, narrows the query.
            if(phoneNumber.getId() > 0)
                sb.append(" AND u.").append("phone_number_id").append(" = ").append(phoneNumber.getId());
        }

        // Group by computed bucket Start Time Stamp
        sb.append(" GROUP BY clamped_timestamp");

        new StringBuilder("Query for bucketed telephony usage: ").append(sb.toString());
        return sb.toString();
    }

    private static String buildLatestInstallationEventsSql(List<AppInstallationEventTypeEnum> eventTypes, boolean ascending, long until)
    {
        // Outer events are kept when their id is in a list built by grouping all events per app.
        // For each app, a correlated subquery picks one event id of the allowed types before
        // 'until', the earliest when ascending and the latest otherwise. So at most one event per
        // app is returned, with columns package_name, app_version_id, event_type, plan_config_id,
        // timestamp and id.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("a.").append("package_name").append(",");
        sb.append("ai.").append("app_version_id").append(", ");
        sb.append("ai.").append("event_type").append(", ");
        sb.append("ai.").append("plan_config_id").append(", ");
        sb.append("ai.").append("timestamp").append(", ");
        sb.append("ai.").append("id").append(" ");

        //--------
        // FROM clause
        //--------
        sb.append("FROM ");
        sb.append("app_installation_event").append(" ai,");
        sb.append("app_version").append(" av,");
        sb.append("app").append(" a ");

        //--------
        // WHERE clause
        //--------
        sb.append("WHERE ");
        sb.append("ai.").append("app_version_id").append(" = av.").append("id");
        sb.append(" AND av.").append("app_id").append(" = a.").append("id");
        sb.append(" AND ai.").append("id").append(" IN (");

        //--------
        // SELECT-within-SELECT layer
        //--------
        sb.append("SELECT(");
        sb.append("SELECT ");
        sb.append("ai2.").append("id").append(" ");

        //--------
        // FROM clause
        //--------
        sb.append("FROM ");
        sb.append("app_installation_event").append(" ai2,");
        sb.append("app_version").append(" av2,");
        sb.append("app").append(" a2 ");

        //--------
        // WHERE clause
        //--------
        sb.append("WHERE ");
        sb.append("ai2.").append("app_version_id").append(" = av2.").append("id");
        sb.append(" AND av2.").append("app_id").append(" = a2.").append("id");
        // a2.id = a.id ties the inner query to the app of the current group.
        sb.append(" AND a2.").append("id").append(" = a.").append("id");

        // Ignore events at or after the cutoff time
        sb.append(" AND ai2.").append("timestamp").append(" < ").append(until);

        // The column holds ordinals, so the list is of ordinals
        List<Integer> eventTypeOrdinals = new ArrayList<Integer>();
        for (AppInstallationEventTypeEnum eventType : eventTypes)
            eventTypeOrdinals.add(eventType.ordinal());
        sb.append(" AND ai2.").append("event_type").append(" IN (").append(StringUtil.join(eventTypeOrdinals, ",")).append(")");

        //--------
        // ORDER clause
        //--------
        sb.append(" ORDER BY ");
        sb.append("ai2.").append("timestamp").append(" ").append(ascending ? "ASC" : "DESC");
        // LIMIT 1 makes the subquery return a single value; an app with no qualifying event yields
        // NULL, which matches no id.
        sb.append(" LIMIT 1) ");

        //--------
        // GROUP clause
        //--------
        sb.append("FROM ");
        sb.append("app").append(" a,");
        sb.append("app_installation_event").append(" ai,");
        sb.append("app_version").append(" av ");
        sb.append("WHERE ");
        sb.append("ai.").append("app_version_id").append(" = av.").append("id");
        sb.append(" AND av.").append("app_id").append(" = a.").append("id").append(" ");
        sb.append("GROUP BY a.").append("id").append(")");
        return sb.toString();
    }

    private String getErrorCauseMessage(SQLException e)
    {
        // Describes only the cause chain, not the SQLException itself.
        return describeThrowable(e.getCause());
    }

    private String describeThrowable(Throwable throwable)
    {
        StringBuilder sb = new StringBuilder();
        if (throwable != null)
            sb.append(String.format("[%s: %s%s]", throwable.getClass().getName(), throwable.getMessage(), describeThrowable(throwable.getCause())));
        return sb.toString();
    }

    private void refreshZeroRatedAppRulesMapForPlanConfig(PlanConfig planConfig)
    {
        new StringBuilder("refreshZeroRatedAppRulesMapForPlanConfig planConfig: ").append(planConfig);
        Map<PlanConfig, List<ZeroRatedAppRule>> cachedMap = helper.zeroRatedAppRuleMap;
        synchronized (cachedMap)
        {
            // The entry is removed and then reloaded by fetchAllZeroRatedAppRulesForPlanConfig;
            // the removal and the reload take the lock separately.
            if (cachedMap.get(planConfig) != null)
            {
                cachedMap.remove(planConfig);
            }
        }
        fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
    }

    @Override
    public boolean createZeroRatedTimeSlot(
            final ZeroRatedTimeSlot zeroRatedTimeSlot) {
        boolean success = false;
        try {
            PlanConfig planConfig = zeroRatedTimeSlot.getPlanConfig();
            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();
            success = zeroRatedTimeSlotOrmLiteDAO.create(zeroRatedTimeSlot) == 1;
            // The plan's slot cache is refreshed after the create call; an exception skips the
            // refresh.
            refreshZeroRatedTimeSlotMap(planConfig);
            Log.format("<--> createZeroRatedTimeSlot(%s)", zeroRatedTimeSlot.toString());
        } catch (SQLException e) {
            Log.format("<--> createZeroRatedTimeSlot(error [%s])", e.getMessage());
        }	    
	    return success;
	}
        
	@Override
	public boolean updateZeroRatedTimeSlot(final ZeroRatedTimeSlot zeroRatedTimeSlot) {
        boolean success = false;
        try {
            PlanConfig planConfig = zeroRatedTimeSlot.getPlanConfig();
            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();
            success = zeroRatedTimeSlotOrmLiteDAO.update(zeroRatedTimeSlot) == 1;
            refreshZeroRatedTimeSlotMap(planConfig);
            Log.format("<--> updateZeroRatedTimeSlot(%s)", zeroRatedTimeSlot.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> updateZeroRatedTimeSlot(error [%s])", e.getMessage()));
        }	    
	    return success;
	}

	@Override
	public boolean deleteZeroRatedTimeSlot(final ZeroRatedTimeSlot zeroRatedTimeSlot) {
        boolean success = false;
        try {
            PlanConfig planConfig = zeroRatedTimeSlot.getPlanConfig();
            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();
            success = zeroRatedTimeSlotOrmLiteDAO.delete(zeroRatedTimeSlot) == 1;
            refreshZeroRatedTimeSlotMap(planConfig);
            Log.format("<--> deleteZeroRatedTimeSlot(%s)", zeroRatedTimeSlot.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> deleteZeroRatedTimeSlot(error [%s])", e.getMessage()));
        }	    
	    return success;
	}
	
	@Override
	public boolean wipeZeroRatedTimeSlotsForPlanConfig(final PlanConfig planConfig)
	{
		boolean success = false;
		
		try {
        	success = TransactionManager.callInTransaction(getHelper().getConnectionSource(), 
	            new Callable<Boolean>() {
	        		@Override
	        		public Boolean call() throws Exception {
	        			Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();				
	        			DeleteBuilder<ZeroRatedTimeSlot, Integer> deleter = zeroRatedTimeSlotOrmLiteDAO.deleteBuilder();
	        			deleter.where().eq("plan_config_id", planConfig);
	        			deleter.delete();
	        			// The slot cache is reloaded inside the transaction, after the delete, so
	        			// it reads the emptied set.
	        			refreshZeroRatedTimeSlotMap(planConfig);
	        			return true;
	        		}
        		}
	        );
        } catch (Exception e) {
        	Log.e(TAG, Log.format("<--> wipeZeroRatedTimeSlotsForPlanConfig(error [%s])", e.getMessage()));
        	success = false;
        }	    
	    return success;
	}

	@Override
	public List<ZeroRatedTimeSlot> fetchAllZeroRatedTimeSlotsForPlanConfig(final PlanConfig planConfig) {
        List<ZeroRatedTimeSlot> result = null;
		new StringBuilder("fetchAllZeroRatedTimeSlotsForPlanConfig. PlanConfig: ").append(planConfig);
        Map<PlanConfig, List<ZeroRatedTimeSlot>> map = helper.zeroRatedTimeSlotMap;
        // Same lock-and-load cache as the zero-rated rules: on a miss the slots are queried newest
        // id first and stored, while errors return an empty list that is not cached.
        synchronized(map) { 
        	result = map.get(planConfig); 
        	if (result == null)
        	{
        		try {
    	            Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotOrmLiteDAO = getHelper().getZeroRatedTimeSlotDao();				
    	            QueryBuilder<ZeroRatedTimeSlot, Integer> builder = zeroRatedTimeSlotOrmLiteDAO.queryBuilder();
    	            Where<ZeroRatedTimeSlot, Integer> where = builder.where();
    	            where.in("plan_config_id", planConfig);
    	            builder.orderBy("id", false);
    	            result = builder.query();
    	            map.put(planConfig, result);
    	            Log.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(planConfig [%d] > [%d])", planConfig.getId(), result.size());
        	    } catch (SQLException sqle) {
        	    	result = new ArrayList<ZeroRatedTimeSlot>();
        	    	Log.e(TAG, Log.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(SQLException [%s])", sqle.getMessage()));
        	    } catch (Exception e) {
        	    	result = new ArrayList<ZeroRatedTimeSlot>();
        	    	Log.e(TAG, Log.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(error [%s])", e.getMessage()));
        	    }	        		
        	}
        }
        return result;
    }

	private void refreshZeroRatedTimeSlotMap(PlanConfig planConfig)
	{
		new StringBuilder("refreshZeroRatedTimeSlotMapForPlanConfig planConfig: ").append(planConfig);
        Map<PlanConfig, List<ZeroRatedTimeSlot>> map = helper.zeroRatedTimeSlotMap;
        synchronized(map) { 
        	// Removes the cached slots for the plan, then reloads them with a fresh query.
        	if (map.get(planConfig) != null)
        	{
        		map.remove(planConfig);
        	}
        }
        fetchAllZeroRatedTimeSlotsForPlanConfig(planConfig);
	}
	
    @Override
    public boolean addWidgetConfig(WidgetConfig widgetConfig) {
    	boolean success = false;
		try {
			if (getHelper().getWidgetConfigDao().create(widgetConfig) == 1) {
				success = true;
			}
			Log.format("<--> addWidgetConfig(%s)", widgetConfig.toString());
		} catch (SQLException e) {
            Log.e(TAG, Log.format("<--> addWidgetConfig(error [%s])", e.getMessage()));
		}
		return success;
	}

	@Override
	public boolean updateWidgetConfig(WidgetConfig widgetConfig) {
		boolean success = false;
		try {
			if (getHelper().getWidgetConfigDao().update(widgetConfig) == 1) {
				success = true;
			}
			Log.format("<--> updateWidgetConfig(%s)", widgetConfig.toString());
		} catch (SQLException e){
            Log.e(TAG, Log.format("<--> updateWidgetConfig(error [%s])", e.getMessage()));
		}
		return success;
	}

    @Override
    public boolean updateWidgetConfigSize(WidgetConfig widgetConfig) {
        boolean success = false;
        try {
            // Updates only width and height of the row with this id, leaving its other columns
            // untouched.
            UpdateBuilder<WidgetConfig, Integer> updateBuilder = getHelper().getWidgetConfigDao().updateBuilder();
            updateBuilder.where().eq("id", widgetConfig.getId());
            updateBuilder.updateColumnValue("width", widgetConfig.getWidth());
            updateBuilder.updateColumnValue("height", widgetConfig.getHeight());
            if (updateBuilder.update() == 1) {
                success = true;
            }
            Log.format("<--> updateWidgetConfig(%s)", widgetConfig.toString());
        } catch (SQLException e){
            Log.e(TAG, Log.format("<--> updateWidgetConfig(error [%s])", e.getMessage()));
        }
        return success;
    }
	
	@Override
	public boolean deleteWidgetConfigs(List<WidgetConfig> widgetConfigs) {		
		boolean success = false;
		try {
			// True only when the delete removed as many rows as the list holds.
			if (getHelper().getWidgetConfigDao().delete(widgetConfigs) == widgetConfigs.size()) {
				success = true;
			}
			Log.format("<--> deleteWidgetConfigs(%s)", widgetConfigs.size());
		} catch (SQLException e) {
            Log.e(TAG, Log.format("<--> deleteWidgetConfigs(error [%s])", e.getMessage()));
        }
        return success;
	}
	
	@Override
	public List<WidgetConfig> fetchAllWidgetConfigs() {
        List<WidgetConfig> widgetConfigs = null;
        try {
            widgetConfigs = getHelper().getWidgetConfigDao().queryForAll();
            Log.format("<--> fetchAllWidgetConfigs(%d)", widgetConfigs.size());
        } catch (SQLException sqle) {
	    	widgetConfigs = new ArrayList<WidgetConfig>();
	    	Log.e(TAG, Log.format("<--> fetchAllWidgetConfigs(SQLException [%s])", sqle.getMessage()));
	    }
	    return widgetConfigs;
	}

	@Override
	public WidgetConfig fetchWidgetConfigById(int appWidgetId) {
		Log.format("--> fetchAllWidgetConfigs(%d)", appWidgetId);
		WidgetConfig widgetConfig = null;
		try {
			// appWidgetId serves as the primary key; an unknown id returns null.
			widgetConfig = getHelper().getWidgetConfigDao().queryForId(appWidgetId);
		} catch (SQLException e) {			
			Log.e(TAG, Log.format("<--> fetchWidgetConfigById(error [%s])", e.getMessage()));
		}
		return widgetConfig;
	}
	
	@Override
    public List<PhoneNumber> fetchAllPhoneNumbers() {
        List<PhoneNumber> phoneNumbers = null;
        try {
            phoneNumbers = getHelper().getPhoneNumberDao().queryForAll();
            Log.format("<--> fetchAllPhoneNumbers(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
	    	phoneNumbers = new ArrayList<PhoneNumber>();
	    	Log.e(TAG, Log.format("<--> fetchAllPhoneNumbers(SQLException [%s])", sqle.getMessage()));
	    }
	    return phoneNumbers;
	}
    
    @Override
    public List<PhoneNumber> fetchMostUsedPhoneNumbers() {
        List<PhoneNumber> phoneNumbers = null;
        try {
            //  Build Query
            QueryBuilder<Usage, Integer> usageBuilder = getHelper().getUsageDao().queryBuilder();
            QueryBuilder<PhoneNumber, Integer> phoneNumberBuilder = getHelper().getPhoneNumberDao().queryBuilder();
            // Numbers are joined to their usage, grouped per phone_number_id and ordered by total
            // ingress plus egress, largest first; numbers never used drop out of the join.
            phoneNumberBuilder.join(usageBuilder);
            usageBuilder.where().isNotNull("phone_number_id");
            usageBuilder.groupBy("phone_number_id");
            usageBuilder.orderByRaw("(SUM(egress_usage) + SUM(ingress_usage)) DESC");
            phoneNumbers = phoneNumberBuilder.query();

            //  Log and Return Results
            Log.format("<--> fetchMostUsedPhoneNumbers(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
            phoneNumbers = new ArrayList<PhoneNumber>();
            Log.e(TAG, Log.format("<--> fetchMostUsedPhoneNumbers(SQLException [%s])", sqle.getMessage()));
        }
        return phoneNumbers;
    }
    
    @Override
    public List<PhoneNumber> fetchPhoneNumbersUsedBetween(long startTime, long endTime) {
        List<PhoneNumber> phoneNumbers = null;
        try {
            //  Build Query
            QueryBuilder<Usage, Integer> usageBuilder = getHelper().getUsageDao().queryBuilder();
            QueryBuilder<PhoneNumber, Integer> phoneNumBuilder = getHelper().getPhoneNumberDao().queryBuilder();
            phoneNumBuilder.join(usageBuilder);
            phoneNumBuilder.distinct();
            // BETWEEN includes both ends; distinct removes repeats for numbers used several times.
            Where<Usage, Integer> where = usageBuilder.where();
            where.isNotNull("phone_number_id").and().raw(String.format(Locale.ENGLISH, "%s BETWEEN %d AND %d",
                    "`usage`.`timestamp`", Long.valueOf(startTime), Long.valueOf(endTime)));
    
            //  Log and Return Results
            phoneNumbers = phoneNumBuilder.query();
            Log.format("<--> fetchPhoneNumbersUsedBetween(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
            phoneNumbers = new ArrayList<PhoneNumber>();
            Log.e(TAG, Log.format("<--> fetchPhoneNumbersUsedBetween(SQLException [%s])", sqle.getMessage()));
        }
        return phoneNumbers;
    }
    
    @Override
    public List<PhoneNumber> fetchAllShortNumbers() {
        List<PhoneNumber> phoneNumbers = null;
        try {
            //  Build Query
            QueryBuilder<PhoneNumber, Integer> phoneBuilder = getHelper().getPhoneNumberDao().queryBuilder();
            // Matches is_short_code against the string '1'.
            Where<PhoneNumber, Integer> where = phoneBuilder.where();
            where.eq("is_short_code", "1");
    
            //  Log and Return Results
            phoneNumbers = phoneBuilder.query();
            Log.format("<--> fetchAllShortNumbers(%d)", phoneNumbers.size());
        } catch (SQLException sqle) {
            phoneNumbers = new ArrayList<PhoneNumber>();
            Log.e(TAG, Log.format("<--> fetchAllShortNumbers(SQLException [%s])", sqle.getMessage()));
        }
        return phoneNumbers;
    }
    
    @Override
    public boolean createOrUpdatePlanCostCalculation(PlanCostCalculation planCalculation) {
        boolean success = false;
        try {
            Dao.CreateOrUpdateStatus status = getHelper().getPlanCostCalculationDao().createOrUpdate(planCalculation);
            // An insert or an update counts as success as long as some line changed.
            success = status.getNumLinesChanged() > 0;
            Log.format("<--> createOrUpdatePlanCostCalculation(%s)", planCalculation.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> createOrUpdatePlanCostCalculation(error [%s])", e.getMessage()));
        }        
        return success;
    }
    
    @Override
    public boolean removePlanCostCalculation(PlanCostCalculation planCalculation) {
        boolean success = false;
        try {
            success = getHelper().getPlanCostCalculationDao().delete(planCalculation) == 1;
   	        Log.format("<--> removePlanCostCalculation(%s)", planCalculation.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> removePlanCostCalculation(error [%s])", e.getMessage()));
        }        
        return success;
    }
    
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        // The cast to T is erased at run time, so a checked exception can leave a method that does
        // not declare it; T is inferred from the call site.
        throw (T) e;
    }

    @Override
    public TelephonyLog fetchTelephonyLogById(final UsageCategoryEnum usageCategory, final int logId) {
    	TelephonyLog telephonyLog = null;
        try {
            // Build Query
            QueryBuilder<TelephonyLog, Integer> telephonyLogBuilder = getHelper().getTelephonyLogDao().queryBuilder();
            Where<TelephonyLog, Integer> where = telephonyLogBuilder.where();
            where.eq("usage_category", usageCategory).and()
                 .eq("log_id", logId);
            // Category and log id must both match; null is returned when no row matches or on
            // error.
            telephonyLog = telephonyLogBuilder.queryForFirst();

            // Log and Return Results
            Log.format("<--> fetchTelephonyLogById(%d): %d", logId, telephonyLog == null ? 0 : telephonyLog.getId());
        } catch (SQLException sqle) {
            telephonyLog = null;
            Log.e(TAG, Log.format("<--> fetchTelephonyLogById(SQLException [%s])", sqle.getMessage()));
        }
        return telephonyLog;
    }
    
    @Override
    public boolean removePlanCostCalculationForAvailablePlan(AvailablePlan availablePlan)
    {
    	//  Track Success
    	boolean success = false;
 
    	try {
    		//  Delete Calc For an AvailablePlan
    		DeleteBuilder<PlanCostCalculation, Integer> b = getHelper().getPlanCostCalculationDao().deleteBuilder();
    		b.where().eq("available_plan_id", availablePlan);
    		// A prepared delete removes the plan's calculations; success means the statement ran,
    		// however many rows it removed.
    		getHelper().getPlanCostCalculationDao().delete(b.prepare());
 
    		//  Declare Success
    		success = true;    		
   	        Log.format("<--> removePlanCostCalculationForAvailablePlan(%s)", availablePlan.toString());
    	} catch (SQLException e) {
    		//  Fall Through for Failure
        	Log.e(TAG, Log.format("<--> removePlanCostCalculationForAvailablePlan(error [%s])", e.getMessage()));
    	}    	
    	
    	//  Indicate Success
    	return success;
    }

    @Override
    public List<PlanCostCalculation> fetchAvailablePlanCostCalculationsForPlan(int planId) {
        List<PlanCostCalculation> planCostCalculations = new ArrayList<PlanCostCalculation>();
        try {
            QueryBuilder<PlanCostCalculation, Integer> builder = getHelper().getPlanCostCalculationDao().queryBuilder();
            // Compares available_plan_id with the raw id and orders the results by start_date,
            // oldest first.
            builder.where().eq("available_plan_id", planId);
            builder.orderBy("start_date", true);
            planCostCalculations = builder.query();
            Log.format("<--> fetchAvailablePlanCostCalculationsForPlan(=> [%d])", planCostCalculations.size());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> fetchAvailablePlanCostCalculationsForPlan(error [%s])", e.getMessage()));
        }
        return planCostCalculations;
    }
    
    @Override
    public boolean createTelephonyLog(TelephonyLog telephonyLog) {
        boolean success = false;
        try {
            success = getHelper().getTelephonyLogDao().create(telephonyLog) == 1;
            Log.format("<--> createTelephonyLog(%s)", telephonyLog.toString());
        } catch (SQLException e) {
        	Log.format("<--> createTelephonyLog(error [%s])", e.getMessage());
        }        
        return success;
    }
    
    @Override
    public boolean createUsageStat(final UsageStat usageStat) {
        boolean success = false;
        try {
            success = getHelper().getUsageStatDao().create(usageStat) == 1;
            Log.format("<--> createUsageStat(%s)", usageStat.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> createUsageStat(error [%s])", e.getMessage()));
        }        
        return success;
    }
    
    @Override
    public boolean updateUsageStat(final UsageStat usageStat) {
        boolean success = false;
        try {
            success = getHelper().getUsageStatDao().update(usageStat) == 1;
            Log.format("<--> updateUsageStat(%s)", usageStat.toString());
        } catch (SQLException e) {
        	Log.e(TAG, Log.format("<--> updateUsageStat(error [%s])", e.getMessage()));
        }        
        return success;
    }

    @Override
    public List<UsageStat> fetchUsageStatForReporting(long fromDateMs, long toDateMs) {
        List<UsageStat> usageStats = new ArrayList<UsageStat>();
        try {
        	Log.format("<-> fetchUsageStatForReporting(start [%d], end [%d]", fromDateMs, toDateMs);
        	// Clamp both bounds to the start of their day
        	fromDateMs = fromDateMs - (fromDateMs % 86400000L);
        	toDateMs = toDateMs - (toDateMs % 86400000L);
        	Log.format("--- clampedStart [%d], clampedEnd [%d]", fromDateMs, toDateMs);
            final SparseArray<PlanConfig> planConfigMap = new SparseArray<PlanConfig>(); 
            final SparseArray<AppVersion> appVersionMap = new SparseArray<AppVersion>();
            // Keeps stats whose end_time lies in [from, to) after the clamps; the inner join drops
            // stats without a stored app version, and domestic_plan_id is the subscriber's
            // non-roaming Mobile plan. Rows are ordered by start time.
            String query = "SELECT us.start_time, us.end_time, us.last_time_used, us.time_in_foreground, us.plan_config_id, us.app_version_id, us.interval_type, " 
                + "us.launch_count, us.last_event, " 
                + "(SELECT p2.id FROM plan_config p2 LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id WHERE s2.id = s.id AND p2.is_roaming = 0 AND p2.plan_mode_type = 'Mobile') as domestic_plan_id " 
            	+ "FROM usage_stat AS us " 
                + "LEFT JOIN plan_config AS pc ON us.plan_config_id=pc.id "
                + "INNER JOIN app_version AS av ON us.app_version_id=av.id " 
                + "LEFT JOIN mobile_subscriber AS s ON s.id = pc.mobile_subscriber_id "
            	+ "WHERE us.end_time >= " + fromDateMs 
            	+ " AND us.end_time < " + toDateMs 
                + " ORDER BY us.start_time";
        	   Log.format("--- query [%s]", query);
            usageStats.addAll(getHelper().getUsageStatDao().queryRaw(query, new RawRowMapper<UsageStat>() { 
                // These mapper fields are reused for each row as scratch ids.
                int planConfigId;
                int appVersionId;

                @Override 
                public UsageStat mapRow( String[] columnNames, String[] resultColumns) throws SQLException {
                    UsageStat usageStat = new UsageStat();
                    usageStat.setStartTime(new Date(Long.valueOf(resultColumns[0])));
                    usageStat.setEndTime(new Date(Long.valueOf(resultColumns[1])));
                    usageStat.setlastUsedTime(new Date(Long.valueOf(resultColumns[2])));
                    usageStat.setTimeInForeground(Long.valueOf(resultColumns[3]));
                    // Column 6 is an IntervalTypeEnum ordinal indexing values() directly.
                    usageStat.setIntervalType(IntervalTypeEnum.values()[Integer.valueOf(resultColumns[6])]);
                    usageStat.setLaunchCount(Integer.valueOf(resultColumns[7]));
                    usageStat.setLastEvent(Integer.valueOf(resultColumns[8]));
                    // Column 4, the stat's own plan_config_id, is selected but not read; the plan
                    // set on the stat is the domestic plan from column 9, left unset when that
                    // column is NULL.
                    if (resultColumns[9] != null) // domestic_plan_id
                    {
	                    planConfigId = Integer.valueOf(resultColumns[9]);
	                    // The SparseArrays cache plans and versions by id for this call; a null
	                    // from queryForId is stored as null, so that id is queried again next
	                    // time.
	                    if (planConfigMap.get(planConfigId) == null) {
	                        usageStat.setPlanConfig(getHelper().getPlanConfigDao().queryForId(planConfigId));
	                        planConfigMap.append(planConfigId, usageStat.getPlanConfig());
	                    } else {
	                        usageStat.setPlanConfig(planConfigMap.get(planConfigId));
	                    }
                    }
                    if (resultColumns[5] != null) {
                        appVersionId = Integer.valueOf(resultColumns[5]);
                        if (appVersionMap.get(appVersionId) == null) {
                            usageStat.setAppVersion(getHelper().getAppVersionDao().queryForId(appVersionId));
                            appVersionMap.append(appVersionId, usageStat.getAppVersion());
                        } else {
                            usageStat.setAppVersion(appVersionMap.get(appVersionId));
                        }
                    }
                    return usageStat;
                }
                
            }).getResults());
            Log.format("<--> fetchUsageStatForReporting(%d,%d => [%d])", fromDateMs, toDateMs, usageStats.size());
        } catch (Exception e) {
        	Log.e(TAG, Log.format("<--> fetchUsageStatForReporting(error [%s])", e.getMessage()));
        	// Any exception, parse errors included, yields an empty list.
        	usageStats = new ArrayList<UsageStat>();
        }

        return usageStats;
    }

    @Override
    public Date fetchEarliestUsageStatDate(List<PlanConfig> planConfigsToInclude, boolean isUploadedWholeStat) {
        long startTime = 0;
        try { 
            Dao<UsageStat, Integer> usageStatDao = getHelper().getUsageStatDao();
            QueryBuilder<UsageStat, Integer> builder = usageStatDao.queryBuilder();
            // Filters by plan config only when the list has entries. Null or empty means all usage
            // stats (and no WHERE at all, which OrmLite refuses when empty).
            if (planConfigsToInclude != null && planConfigsToInclude.size() > 0)
            {
                Where<UsageStat,Integer> where = builder.where();
	            where.in("plan_config_id", planConfigsToInclude);
            }
            // isUploadedWholeStat selects the earliest start_time instead of the earliest
            // end_time.
            builder.selectRaw("MIN(" + ((isUploadedWholeStat) ? "start_time" : "end_time") + ")");
            GenericRawResults<String[]> rawResults = 
                   usageStatDao.queryRaw(builder.prepareStatementString());
            // MIN() yields a null column when no stored value is present
            String[] arry = rawResults.getFirstResult();
            if (arry != null && arry[0] != null)
            {
                startTime = Long.parseLong(arry[0]);
            }
            else
            {
                startTime = 0;
            }
            Log.format("<--> fetchEarliestUsageStatDate(%s => [%d])", (isUploadedWholeStat) ? "start_time" : "end_time", startTime);
        } catch (SQLException e) {
            Log.e(TAG, Log.format("<--> fetchEarliestUsageStatDate(error [%s])", e.getMessage()));
        }        
        // Returns new Date(0) when no stat exists or the query fails.
        return new Date(startTime);
    }
}
