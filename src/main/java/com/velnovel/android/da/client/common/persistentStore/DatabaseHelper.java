package com.velnovel.android.da.client.common.persistentStore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.client.common.persistentStore.upgrade.UpgradeHelper;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.persistentStore.entities.PersistentContext;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

import java.sql.SQLException;

/**
 * Database helper whose sole job is to make the database at creation or update time
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

    //members
    private Context context;
    private String databaseName;
    private int databaseVersion;
    public static final String LOG_TAG = "DatabaseHelper";

    //the DAOs -- used to interact with the tables
    private Dao<PersistentContext, Integer> persistentContextDao = null;
    private Dao<CheckInMilestoneItem, Integer> checkInMilestoneItemDao = null;
    private Dao<StoreItem, Integer> storeItemDao = null;
    private Dao<CompletedSurvey, Integer> completedSurveyDao = null;
    private Dao<PendingPoints, Integer> pendingPointsDao = null;

    public DatabaseHelper(Context context, String name)
    {

        // The version 260 passed here is what makes the framework call onUpgrade when an installed
        // database has a lower number. databaseVersion below repeats it, so the two must change
        // together.
        super(context, name, null, 260);

        this.context = context;
        this.databaseName = name;
        this.databaseVersion = 260;
    }

    /**
     * This is called when the database is first created. Usually you should
     * call createTable statements here to create the tables that will store
     * your data.
     * param -- database -- The database that was created
     * param -- connectionSource -- Here is the thing to talk to the DB
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {

        // Tables are created in this order, and the first failure stops the rest. The exception is
        // caught and not rethrown, so the database still opens with only the tables created before
        // the failure.
        try
        {
            TableUtils.createTable(connectionSource, PersistentContext.class);
            TableUtils.createTable(connectionSource, CheckInMilestoneItem.class);
            TableUtils.createTable(connectionSource, StoreItem.class);
            TableUtils.createTable(connectionSource, CompletedSurvey.class);
            TableUtils.createTable(connectionSource, PendingPoints.class);
        }
        catch (Exception e)
        {
            try
            {
                Log.e(LOG_TAG, String.format("Failed to create database [%s]", e.getMessage()), e);
            }
            catch (Exception f)
            {
                Log.e(LOG_TAG, "Could not create database", f);
            }
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number.
     * param -- database -- the database that was upgraded
     * param -- connectionSource --  What I use to talk to the DB
     * param -- oldVersion -- the version of the database before the upgrade
     * param -- newVersion -- the version of the database after the upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        //Only upgrade when the new version is not lower than the old one
        if (newVersion >= oldVersion)
        {
            // The steps from oldVersion to newVersion are delegated. Any failure is logged and
            // swallowed, so opening still succeeds with whatever schema those steps left behind.
            try
            {
                UpgradeHelper.getInstance().performIncrementalUpdates(database, oldVersion, newVersion);
            }
            catch (Exception f)
            {
                Log.e(LOG_TAG, "Could not upgrade database", f);
            }
        }

    }

    /**
     * The DAO is looked up once and cached. When getDao throws, null is returned and the field
     * stays null, so the next call tries again. Callers must expect null.
     */
    public Dao<PersistentContext, Integer> getPersistentContextDao()
    {
        if (null == this.persistentContextDao)
        {
            try
            {
                this.persistentContextDao = getDao(PersistentContext.class);
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, "Could not access table for PersistentContext", e);
            }
        }
        return this.persistentContextDao;
    }

    /**
     * Same lazy caching and null-on-failure rule as getPersistentContextDao.
     */
    public Dao<CheckInMilestoneItem, Integer> getCheckInMilestoneItemDao()
    {
        if (null == this.checkInMilestoneItemDao)
        {
            try
            {
                this.checkInMilestoneItemDao = getDao(CheckInMilestoneItem.class);
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, "Could not access table for CheckInMilestoneItem", e);
            }
        }
        return this.checkInMilestoneItemDao;
    }

    /**
     * Same lazy caching and null-on-failure rule as getPersistentContextDao.
     */
    public Dao<StoreItem, Integer> getStoreItemDao()
    {
        if (null == this.storeItemDao)
        {
            try
            {
                this.storeItemDao = getDao(StoreItem.class);
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, "Could not access table for StoreItem", e);
            }
        }
        return this.storeItemDao;
    }

    /**
     * Same lazy caching and null-on-failure rule as getPersistentContextDao.
     */
    public Dao<CompletedSurvey, Integer> getCompletedSurveyDao()
    {
        if (null == this.completedSurveyDao)
        {
            try
            {
                this.completedSurveyDao = getDao(CompletedSurvey.class);
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, "Could not access table for CompletedSurvey", e);
            }
        }
        return this.completedSurveyDao;
    }

    /**
     * Same lazy caching and null-on-failure rule as getPersistentContextDao.
     */
    public Dao<PendingPoints, Integer> getPendingPointsDao()
    {
        if (null == this.pendingPointsDao)
        {
            try
            {
                this.pendingPointsDao = getDao(PendingPoints.class);
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, "Could not access table for PendingPoints", e);
            }
        }
        return this.pendingPointsDao;
    }
}
