package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *         The App Zero rated Rule entity class which links a zero rated app to a specific plan
 *
 */
@DatabaseTable(tableName = "zero_rated_app_rule")
public class ZeroRatedAppRule implements Parcelable
{
    //region Member Variables

    /**
     * Id
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * App
     */
    @DatabaseField(columnName = "app_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, canBeNull = false)
    private App mApp;

    /**
     * Plan
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, canBeNull = false)
    private PlanConfig mPlanConfig;

    //endregion

    //region Constructor
    public ZeroRatedAppRule()
    {

    }

    /**
     * Leaves the plan config null; set one before persisting, since plan_config_id does not accept
     * null.
     */
    public ZeroRatedAppRule(App app)
    {
        mApp = app;
    }

    /**
     * Used by CREATOR; the fields are read in the order writeToParcel writes them.
     */
    public ZeroRatedAppRule(Parcel source)
    {
        this.readFromParcel(source);
    }

    //endregion

    //region Public Methods

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    /**
     * @return The zero rated app
     */
    public App getApp()
    {
        return mApp;
    }

    public void setApp(App app)
    {
        this.mApp = app;
    }

    /**
     * @return The plan the zero rated app is linked to
     */
    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig)
    {
        this.mPlanConfig = planConfig;
    }

    /**
     * @param zeroRatedAppRule
     *            A zero rated app rule to check equivalence against
     * @return Whether this zero rated app rule is considered equivalent for
     *         purposes of database migration
     */
    public boolean isEquivalentForDatabaseMigration(ZeroRatedAppRule zeroRatedAppRule)
    {
        // App is matched by reference identity and plan by id, so both rules must have a non-null
        // plan config, and the argument must not be null.
        return mApp == zeroRatedAppRule.getApp() && mPlanConfig.getId() == zeroRatedAppRule.getPlanConfig().getId();
    }

    //endregion

    //region Parcelable Members

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        // The order of writes must match readFromParcel exactly. The app and plan config are
        // nested parcelables, so each must itself be Parcelable.
        dest.writeParcelable(mApp, flags);
        dest.writeParcelable(mPlanConfig, flags);
    }

    public static final Creator<ZeroRatedAppRule> CREATOR = new Creator<ZeroRatedAppRule>()
    {
        @Override
        public ZeroRatedAppRule createFromParcel(Parcel source)
        {
            return new ZeroRatedAppRule(source);
        }

        @Override
        public ZeroRatedAppRule[] newArray(int size)
        {
            return new ZeroRatedAppRule[size];
        }
    };

    //endregion

    //region Internal Methods

    private void readFromParcel(Parcel source)
    {
        mId = source.readInt();
        // Each nested object is read with its own class loader, in the same order as written.
        mApp = source.readParcelable(App.class.getClassLoader());
        mPlanConfig = source.readParcelable(PlanConfig.class.getClassLoader());
    }

    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mApp [%s]", mApp == null ? "null" : mApp.getId()));
        return fields;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(this.getFields(), ",");
    }

    //endregion
}
