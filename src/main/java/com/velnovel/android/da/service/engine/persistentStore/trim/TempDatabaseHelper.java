/*
 * Opens, through ORMLite, the scratch SQLite database that UsageTrimmer uses while collapsing
 * usage. On first creation it builds the Usage entity table, and a creation error is only logged.
 * An upgrade only logs the two versions and leaves the schema unchanged.
 */
package com.velnovel.android.da.service.engine.persistentStore.trim;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.utilities.Log;

public final class TempDatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private Context context;

    private String  databaseName;

    private int     version;

    private Dao<Usage, Integer> usageDao = null;

    public TempDatabaseHelper(Context context, String databaseName)
    {
        // Passed as the schema version, so a file created at a lower version triggers onUpgrade;
        // the same number is kept in the version field.
        super(context, databaseName, null, 760);

        this.context = context;
        this.databaseName = databaseName;
        this.version = 760;
    }

    @Override
    public final void onCreate(SQLiteDatabase database, com.j256.ormlite.support.ConnectionSource connectionSource)
    {
        try
        {
            TableUtils.createTable(connectionSource, Usage.class);
        }
        catch (Exception e)
        {
            Log.format("Failed to create database [%s]", e.getMessage());
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        Log.format("--> onUpgrade (oldVersion [%d], newVersion [%d]", oldVersion, newVersion);
    }
}
