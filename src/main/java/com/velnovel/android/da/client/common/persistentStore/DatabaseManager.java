/*
 * DatabaseManager is a process-wide singleton that implements CombinedStore over the ORMLite
 * SQLite database file client_lda.db. That database holds a key/value table of string values
 * (PersistentContext) and tables of check-in milestones, completed surveys, store items and
 * pending points. Every database method goes through the DatabaseHelper held in databaseHelper,
 * and only clearAll sets that field, so clearAll must run before any other instance method. Typed
 * getters and setters convert to and from the string stored under a key through
 * fetchPersistentContext2, and SQL errors are logged and turned into false, an empty list, zero or
 * null. The two file methods copy the database file out to external storage or overwrite it from a
 * given path.
 */
package com.velnovel.android.da.client.common.persistentStore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.persistentStore.entities.PersistentContext;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the sqlite database.
 */

public class DatabaseManager implements CombinedStore
{

    /**
     * Null until clearAll runs; every DAO call below dereferences it, so calling them earlier
     * throws NullPointerException.
     */
    private DatabaseHelper databaseHelper;
    public static final String LOG_TAG = "DatabaseManager";
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance.
     */
    private static volatile DatabaseManager instance;

    private DatabaseManager()
    {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static DatabaseManager getInstance()
    {
        if (instance == null)
        {
            synchronized (DatabaseManager.class)
            {
                if (instance == null)
                {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the helper with a new one on the fixed file client_lda.db; any DAOs cached by the
     * previous helper are dropped with it.
     */
    @Override
    public void clearAll(Context ctx)
    {
        this.databaseHelper = new DatabaseHelper(ctx, "client_lda.db");
    }

    /**
     * Integers are kept as decimal text, so setInt(k, 42) stores "42", which getInt turns back
     * into 42.
     */
    @Override
    public PersistentContext setInt(String context, int value)
    {
        return setString(context, Integer.toString(value));
    }

    /**
     * Stored as "true" or "false", the form Boolean.parseBoolean in containsKey reads back.
     */
    @Override
    public PersistentContext setBoolean(String context, boolean value)
    {
        return setString(context, (Boolean.toString(value)));
    }

    /**
     * Saves the value under the given key, creating the entry if it does not exist yet.
     */
    @Override
    public PersistentContext setString(String context, String value)
    {
        // Looks up the existing row first so that a second write to the same key changes that row.
        PersistentContext pc = fetchPersistentContext2(context);
        if (null == pc)
        {
            pc = new PersistentContext(context, value);
        }
        else
        {
            // Reusing the fetched object keeps its row id, so createOrUpdate updates that row
            // instead of inserting a second one under the same key.
            pc.value = value;
        }

        try
        {
            // createOrUpdate decides between insert and update by the object's id; the status is
            // used only for logging.
            CreateOrUpdateStatus st = this.databaseHelper.getPersistentContextDao().createOrUpdate(pc);
            Log.format("<--> updatePersistentContext(%s,%s => created [%s], updated [%s], rowsChanged [%d] => %s", context, value,
                    st.isCreated(), st.isUpdated(), st.getNumLinesChanged(), pc.toString());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> updatePersistentContext(error [%s]", e.getMessage()));
        }
        // The object is returned even when the save failed, so callers can't tell from the return
        // value whether it was stored.
        return pc;
    }

    @Override
    public void removeKey(String context)
    {
        // A missing key, or a failed lookup, makes this a no-op.
        PersistentContext pc = fetchPersistentContext2(context);
        if (pc != null)
        {
            try
            {
                this.databaseHelper.getPersistentContextDao().delete(pc);
                Log.format("<--> removePersistentContext(%s", context);
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, Log.format("<--> removePersistentContext(error [%s]", e.getMessage()));
            }
        }
    }

    /**
     * Returns the first row whose key column equals the given key, or null when there is none or
     * the query fails; with duplicate rows the later ones are ignored.
     */
    private PersistentContext fetchPersistentContext2(String context)
    {
        PersistentContext toFetch = null;
        try
        {
            // queryForEq builds WHERE key = ? with the value bound as a parameter.
            List<PersistentContext> configurationItemList = this.databaseHelper.getPersistentContextDao().queryForEq("key", context);
            int numResults = 0;
            if (null != configurationItemList)
            {
                numResults = configurationItemList.size();
            }
            if (numResults > 0)
            {
                toFetch = configurationItemList.get(0);
            }
            Log.format("<--> fetchPersistentContext(%s => [%s])", context,
                    null != toFetch ? toFetch.value : "null");
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> fetchPersistentContext(error [%s]", e.getMessage()));
        }
        return toFetch;
    }

    @Override
    public String getString(String context, String defaultValue)
    {
        // A key that is absent, or whose lookup failed, yields defaultValue.
        PersistentContext alreadyObject = fetchPersistentContext2(context);
        String result = defaultValue;
        if (null != alreadyObject)
        {
            result = alreadyObject.value;
        }
        return result;
    }

    @Override
    public boolean containsKey(String context)
    {
        // Despite the name, the result is true only when the key exists and its value parses as
        // "true" (case-insensitive); a stored "false", any other text, or a missing key gives
        // false.
        PersistentContext alreadyObject = fetchPersistentContext2(context);
        boolean result = false;
        if (null != alreadyObject)
        {
            result = Boolean.parseBoolean(alreadyObject.value);
        }
        return result;
    }

    @Override
    public int getInt(String context, int defaultValue)
    {
        PersistentContext alreadyObject = fetchPersistentContext2(context);
        int result = defaultValue;
        if (null != alreadyObject)
        {
            // A stored value that isn't a decimal int, such as "abc" or "true", makes parseInt
            // throw NumberFormatException, which is not caught here and reaches the caller.
            result = Integer.parseInt(alreadyObject.value);
        }
        return result;
    }

    @Override
    public long getLong(String context, long defaultValue)
    {
        PersistentContext alreadyObject = fetchPersistentContext2(context);
        long result = defaultValue;
        if (null != alreadyObject)
        {
            // Same rule as getInt: non-numeric text throws NumberFormatException out of this
            // method.
            result = Long.parseLong(alreadyObject.value);
        }
        return result;
    }

    @Override
    public boolean insert(CheckInMilestoneItem item)
    {

        boolean rc = false;
        try
        {
            // create returns the number of rows inserted, so true only when exactly one row was
            // written.
            rc = (this.databaseHelper.getCheckInMilestoneItemDao().create(item) == 1);
            Log.format("<--> createCheckInMilestoneItem(%s)", item.toString());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> createCheckInMilestoneItem(error [%s])", e.getMessage()));
        }

        return rc;

    }

    @Override
    public List<CheckInMilestoneItem> getAllMilestones()
    {
        List<CheckInMilestoneItem> results;
        try
        {
            QueryBuilder<CheckInMilestoneItem, Integer> queryBuilder = this.databaseHelper.getCheckInMilestoneItemDao().queryBuilder();
            // Ascending by the checkins column, so milestones at 5, 10 and 20 check-ins come back
            // in that order.
            queryBuilder.orderBy("checkins", true);
            results = queryBuilder.query();
            Log.format("<--> fetchOrderedCheckInMilestones(%d)", results.size());
        }
        catch (SQLException e)
        {
            // On a query failure callers get an empty list, never null.
            results = new ArrayList<CheckInMilestoneItem>();
            Log.e(LOG_TAG, Log.format("<--> fetchOrderedCheckInMilestones(error [%s])", e.getMessage()));
        }
        return results;
    }

    @Override
    public void clearMilestones()
    {

        try
        {
            // clearTable deletes every row but keeps the table, so later inserts need no
            // re-creation.
            TableUtils.clearTable(this.databaseHelper.getConnectionSource(), CheckInMilestoneItem.class);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, Log.format("<--> wipeCheckInMilestoneItemRecords(error [%s])", e.getMessage()));
        }
    }

    @Override
    public boolean insertSurvey(CompletedSurvey newSurvey)
    {
        boolean rc = false;
        try
        {
            // True only when create inserted exactly one row.
            rc = (this.databaseHelper.getCompletedSurveyDao().create(newSurvey) == 1);
            Log.format("<--> createCompletedSurvey(%s)", newSurvey.toString());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> createCompletedSurvey(error [%s])", e.getMessage()));
        }
        return rc;

    }

    @Override
    public List<CompletedSurvey> getAllSurveys()
    {
        List<CompletedSurvey> results;

        try
        {
            QueryBuilder<CompletedSurvey, Integer> queryBuilder = this.databaseHelper.getCompletedSurveyDao().queryBuilder();
            results = queryBuilder.query();
            Log.format("<--> isSurveyCompleted(%s)", results.size());
        }
        catch (SQLException e)
        {
            results = new ArrayList<CompletedSurvey>();
            Log.e(LOG_TAG, Log.format("<--> isSurveyCompleted(error [%s])", e.getMessage()));
        }

        return results;
    }

    @Override
    public boolean isSurveyCompleted2(int surveyId)
    {
        boolean surveyCompleted = false;

        try
        {
            QueryBuilder<CompletedSurvey, Integer> queryBuilder = this.databaseHelper.getCompletedSurveyDao().queryBuilder();
            // Filters on survey_id; the result is true only when exactly one row matches, so zero
            // rows or a duplicated survey id both give false.
            Where<CompletedSurvey, Integer> where = queryBuilder.where();
            where.eq("survey_id", surveyId);
            List<CompletedSurvey> completed = queryBuilder.query();
            surveyCompleted = (completed.size() == 1);
            Log.format("<--> isSurveyCompleted(%s)", completed.size());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> isSurveyCompleted(error [%s])", e.getMessage()));
        }
        return surveyCompleted;
    }

    @Override
    public void clearSurveys()
    {
        try
        {
            // Any exception is caught here, not only SQLException.
            TableUtils.clearTable(this.databaseHelper.getConnectionSource(), CompletedSurvey.class);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, Log.format("<--> wipeCompletedSurveys(error [%s])", e.getMessage()));
        }
    }

    @Override
    public boolean saveStoreItem(StoreItem item)
    {
        boolean rc = false;
        try
        {
            // True only when exactly one row was inserted.
            rc = (this.databaseHelper.getStoreItemDao().create(item) == 1);
            Log.format("<--> createStoreItem(%s)", item.toString());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> createStoreItem(error [%s])", e.getMessage()));
        }
        return rc;
    }

    @Override
    public void clearStoreItems()
    {
        try
        {
            TableUtils.clearTable(this.databaseHelper.getConnectionSource(), StoreItem.class);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, Log.format("<--> wipeCompletedSurveys(error [%s])", e.getMessage()));
        }
    }

    @Override
    public List<StoreItem> getAllStoreItems()
    {
        List<StoreItem> results;

        try
        {
            QueryBuilder<StoreItem, Integer> queryBuilder = this.databaseHelper.getStoreItemDao().queryBuilder();
            // Excludes rows whose limit column is 0, then sorts by type and, within a type, by
            // price, both ascending.
            Where<StoreItem, Integer> where = queryBuilder.where();
            where.ne("limit", 0);
            // With rows (type B, price 5), (A, 9), (A, 3), the order returned is (A, 3), (A, 9),
            // (B, 5).
            queryBuilder.orderBy("type", true);
            queryBuilder.orderBy("price", true);
            results = queryBuilder.query();
            Log.format("<--> fetchOrderedStoreItems(%d)", results.size());
        }
        catch (SQLException e)
        {
            results = new ArrayList<StoreItem>();
            Log.e(LOG_TAG, Log.format("<--> fetchOrderedStoreItems(error [%s])", e.getMessage()));
        }

        return results;
    }

    @Override
    public boolean savePendingPoints(PendingPoints pendingPoints)
    {


        boolean result = false;
        try
        {
            Dao<PendingPoints, Integer> dao = this.databaseHelper.getPendingPointsDao();
            // Looks for a stored row with the same pending_points_id as the incoming object.
            List<PendingPoints> toFetch = dao.queryForEq("pending_points_id", pendingPoints.pendingPointsId);
            int numResults = 0;
            if (null != toFetch)
            {
                numResults = toFetch.size();
            }
            if (numResults > 0)
            {
                // Copying the stored rowId onto the incoming object makes createOrUpdate update
                // that row; without it, an object whose rowId is not yet set would be inserted as
                // a second row with the same pending_points_id.
                pendingPoints.rowId = toFetch.get(0).rowId;
            }
            CreateOrUpdateStatus st =  dao.createOrUpdate(pendingPoints);
            // True when a row was either inserted or updated.
            result = st.isCreated() || st.isUpdated();
            Log.format("<--> createOrUpdatePendingPoints(%s)", pendingPoints.toString());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> createOrUpdatePendingPoints(error [%s])", e.getMessage()));
        }
        return result;
    }

    @Override
    public void deletePendingPoints(PendingPoints pendingPoints)
    {
        try
        {
            // delete matches by the object's id, so the passed object must carry the rowId of a
            // stored row.
            this.databaseHelper.getPendingPointsDao().delete(pendingPoints);
            Log.format("<--> removePendingPoints(%s", pendingPoints.toString());
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> removePendingPoints(%s error [%s]", pendingPoints.toString(), e.getMessage()));
        }
    }

    @Override
    public void clearPendingPoints()
    {
        try
        {
            // Removes pending points of every type, not just one.
            TableUtils.clearTable(this.databaseHelper.getConnectionSource(), PendingPoints.class);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, Log.format("<--> wipePendingPointsRecords(error [%s])", e.getMessage()));
        }
    }

    @Override
    public List<PendingPoints> getPendingPoints(String type)
    {

        List<PendingPoints> results;
        try
        {
            QueryBuilder<PendingPoints, Integer> queryBuilder = this.databaseHelper.getPendingPointsDao().queryBuilder();
            // Only rows of the given type, ordered by pending_points_id ascending.
            Where<PendingPoints, Integer> where = queryBuilder.where();
            where.eq("type", type);
            queryBuilder.orderBy("pending_points_id", true);
            results = queryBuilder.query();
            Log.format("<--> fetchAllPendingPointsForType(%s, %d)", type, results.size());
        }
        catch (SQLException e)
        {
            results = new ArrayList<PendingPoints>();
            Log.e(LOG_TAG, Log.format("<--> fetchAllPendingPointsForType(%s, error [%s])", type, e.getMessage()));
        }

        return results;
    }

    @Override
    public int countPendingPoints(String type)
    {
        int pendingPoints = 0;
        try
        {
            Dao<PendingPoints, Integer> dao = this.databaseHelper.getPendingPointsDao();
            // Raw SQL with the type bound as a parameter; the table and column names must match
            // the entity's mapping.
            GenericRawResults<String[]> result = dao.queryRaw("SELECT SUM(`points`) FROM `pending_points_item` WHERE `type` = ?", type);

            //check result (nullable)
            String[] resultArray = result.getFirstResult();
            // SUM yields NULL when no row matches the type, which arrives here as a null element
            // and leaves the total at 0.
            if (null != resultArray && null != resultArray[0])
            {
                // Rows of that type holding 5 and 7 points give "12", so the method returns 12.
                pendingPoints += Integer.parseInt(resultArray[0]);
            }
            Log.format("<--> getTotalPendingPointsForType(%s, %d)", type, pendingPoints);
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, Log.format("<--> getTotalPendingPointsForType(%s, error [%s])", type, e.getMessage()));
        }

        return pendingPoints;
    }

    @Override
    public boolean isMigrated(Context context, String fileName)
    {
        // Backup directory on external storage, under mdm/backup.
        String dbPath = Environment.getExternalStorageDirectory() + "/mdm/backup";
        File dbDirectory = new File(dbPath);
        // mkdirs' result is not checked; if the directory can't be made, the copy below fails and
        // returns false.
        dbDirectory.mkdirs();

        File backupDBName = new File(dbDirectory, fileName);
        // Resolves the live database file inside the app's data directory; null if the package
        // lookup fails.
        File currentDB = getDatabaseFile(context, "client_lda.db");
        // Copies the live database to the backup path, and the copy's outcome is the return value.
        boolean result = Util.copyFile(currentDB, backupDBName);
        Log.format("<-- dumpDatabase(%s)", String.valueOf(result));
        return result;
    }

    @Override
    public boolean markMigrated(Context context, String filename)
    {
        final File to = getDatabaseFile(context, "client_lda.db");
        // The live file is deleted before copying, so if the source can't be opened, no database
        // file is left at that path.
        to.delete();
        final File from = new File(filename);
        // The named file becomes the new database file; a helper already open on the old file is
        // not reopened here.
        boolean result = copyFile2(from, to);
        Log.format("<-- importDatabase(%s)", String.valueOf(result));
        return result;
    }


    /**
     * Builds <dataDir>/databases/<name> from the app's own package info; returns null when that
     * lookup throws.
     */
    private static File getDatabaseFile(Context context, String databaseName)
    {
        final String packageName = context.getPackageName();
        File result;
        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // For a dataDir of /data/data/pkg and name client_lda.db this gives
            // /data/data/pkg/databases/client_lda.db.
            String path = String.format("%s/databases/%s", packageInfo.applicationInfo.dataDir, databaseName);
            result = new File(path);
        }
        catch (Exception e)
        {
            Log.format("Package [%s] not found", packageName);
            result = null;
        }
        return result;
    }


    /**
     * Copies the whole file through NIO channels and returns true unless any step throws.
     */
    private static boolean copyFile2(File from, File to)
    {
        Log.format("--> copyFile([%s] -> [%s])", from, to);
        boolean result = true;
        FileChannel src = null;
        FileChannel dst = null;
        try
        {
            // Opening the source first means a missing source fails before the target is created
            // or truncated.
            src = new FileInputStream(from).getChannel();
            if (!to.exists())
            {
                to.createNewFile();
            }
            dst = new FileOutputStream(to).getChannel();
            // transferFrom writes src.size() bytes starting at position 0 of the target.
            dst.transferFrom(src, 0, src.size());
            if (src != null)
            {
                src.close();
            }
            if (dst != null)
            {
                dst.close();
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        finally
        {
            // Covers the exception path too; closing a channel that is already closed has no
            // effect.
            closeQuietly(src);
            closeQuietly(dst);
            Log.format("<-- copyFile(%s)", String.valueOf(result));
        }
        return result;
    }

    /**
     * Close errors are logged and swallowed so they never change copyFile2's result.
     */
    private static void closeQuietly(FileChannel channel)
    {
        if (channel != null)
        {
            try
            {
                channel.close();
            }
            catch (Exception e)
            {
                Log.format("close failed [%s]", e.getMessage());
            }
        }
    }
}
