package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One usage row: the usage of one category (bytes for Data, time or counts for the others) in one
 * time slot under one context (plan, app, networks, location, screen session, phone number).
 * The enums are stored as ordinals, because raw SQL compares ordinal() values.
 */
@DatabaseTable(tableName = "usage")
public class Usage implements Parcelable
{
    /** Flag bit: the app was zero-rated for this row. */
    private static final long FLAG_ZERO_RATED_APP = 8L;
    /** Flag bit: usage access was not granted when the row was recorded. */
    private static final long FLAG_NO_USAGE_PERMISSION = 16L;
    /** Flag bit: the time slot was zero-rated. */
    private static final long FLAG_ZERO_RATED_TIME = 32L;
    /** Flag bit: whether usage access was granted could not be told. */
    private static final long FLAG_USAGE_ACCESS_UNKNOWN = 64L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * The references are loaded with the row (usage queries read the app's uid and the
     * location's coordinates, and a parcelled row writes every referenced entity in full). They
     * are not created with it: the referenced rows must already exist.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, foreignAutoRefresh = true)
    private PlanConfig mPlanConfig;

    @DatabaseField(columnName = "app_version_id", foreign = true, foreignAutoRefresh = true)
    private AppVersion mAppVersion;

    @DatabaseField(columnName = "wifi_network_id", foreign = true, foreignAutoRefresh = true)
    private WifiNetwork mWifiNetwork;

    @DatabaseField(columnName = "mobile_network_id", foreign = true, foreignAutoRefresh = true)
    private MobileNetwork mMobileNetwork;

    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
    private Location mLocation;

    @DatabaseField(columnName = "screen_session_id", foreign = true, foreignAutoRefresh = true)
    private ScreenSession mScreenSession;

    @DatabaseField(columnName = "phone_number_id", foreign = true, foreignAutoRefresh = true)
    private PhoneNumber mPhoneNumber;

    @DatabaseField(columnName = "radio_access_technology", dataType = DataType.ENUM_INTEGER)
    private RatEnum mRadioAccessTechnology;

    /** Start of the time slot, in epoch milliseconds. */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date mUsageTimestamp;

    @DatabaseField(columnName = "usage_category", dataType = DataType.ENUM_INTEGER)
    private UsageCategoryEnum mUsageCategory;

    @DatabaseField(columnName = "ingress_usage")
    private long mIngressUsage;

    @DatabaseField(columnName = "egress_usage")
    private long mEgressUsage;

    /** Offset from UTC in seconds when the row was recorded. */
    @DatabaseField(columnName = "time_zone_offset")
    private int mTimeZoneOffset;

    /** Bit mask: 4 days running, 8/16/32/64 zero-rating and permission bits, 128 backfill. */
    @DatabaseField(columnName = "flags")
    private long mFlags;

    @DatabaseField(columnName = "backfill_period")
    private int mBackfillPeriod;

    /**
     * Change made to each direction by its latest set or add; not stored. The total usage cache
     * adds these after each create or update.
     */
    private long mIngressDelta;
    private long mEgressDelta;

    public Usage()
    {
        // Used by OrmLite internally.
    }

    public Usage(Parcel in)
    {
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public PlanConfig getPlanConfig()
    {
        return mPlanConfig;
    }

    public void setPlanConfig(PlanConfig planConfig)
    {
        mPlanConfig = planConfig;
    }

    public AppVersion getAppVersion()
    {
        return mAppVersion;
    }

    public void setAppVersion(AppVersion appVersion)
    {
        mAppVersion = appVersion;
    }

    public WifiNetwork getWifiNetwork()
    {
        return mWifiNetwork;
    }

    public void setWifiNetwork(WifiNetwork wifiNetwork)
    {
        mWifiNetwork = wifiNetwork;
    }

    public MobileNetwork getMobileNetwork()
    {
        return mMobileNetwork;
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork)
    {
        mMobileNetwork = mobileNetwork;
    }

    public Location getLocation()
    {
        return mLocation;
    }

    public void setLocation(Location location)
    {
        mLocation = location;
    }

    public ScreenSession getScreenSession()
    {
        return mScreenSession;
    }

    public void setScreenSession(ScreenSession screenSession)
    {
        mScreenSession = screenSession;
    }

    public PhoneNumber getPhoneNumber()
    {
        return mPhoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber)
    {
        mPhoneNumber = phoneNumber;
    }

    public RatEnum getRadioAccessTechnology()
    {
        return mRadioAccessTechnology;
    }

    public void setRadioAccessTechnology(RatEnum radioAccessTechnology)
    {
        mRadioAccessTechnology = radioAccessTechnology;
    }

    public Date getUsageTimestamp()
    {
        return mUsageTimestamp;
    }

    public void setUsageTimestamp(Date usageTimestamp)
    {
        mUsageTimestamp = usageTimestamp;
    }

    public UsageCategoryEnum getUsageCategory()
    {
        return mUsageCategory;
    }

    public void setUsageCategory(UsageCategoryEnum usageCategory)
    {
        mUsageCategory = usageCategory;
    }

    public long getIngressUsage()
    {
        return mIngressUsage;
    }

    public void setIngressUsage(long ingressUsage)
    {
        mIngressDelta = ingressUsage - mIngressUsage;
        mIngressUsage = ingressUsage;
    }

    public void addIngressUsage(long ingressUsage)
    {
        mIngressDelta = ingressUsage;
        mIngressUsage += ingressUsage;
    }

    public long getEgressUsage()
    {
        return mEgressUsage;
    }

    public void setEgressUsage(long egressUsage)
    {
        mEgressDelta = egressUsage - mEgressUsage;
        mEgressUsage = egressUsage;
    }

    public void addEgressUsage(long egressUsage)
    {
        mEgressDelta = egressUsage;
        mEgressUsage += egressUsage;
    }

    public long getTotalUsage()
    {
        return mIngressUsage + mEgressUsage;
    }

    /**
     * The ingress plus egress change made by the latest set or add of each direction. Example: a
     * row that got 300 bytes, then add 200 more, gives 200.
     */
    public long getTotalDeltaUsage()
    {
        return mIngressDelta + mEgressDelta;
    }

    public int getTimeZoneOffset()
    {
        return mTimeZoneOffset;
    }

    public void setTimeZoneOffset(int timeZoneOffset)
    {
        mTimeZoneOffset = timeZoneOffset;
    }

    public void setFlags(long flags)
    {
        mFlags = flags;
    }

    /**
     * Same rule as the ZeroRatedOnly usage filter: a zero-rated time slot, or a zero-rated app
     * whose usage is not blocked by a missing usage permission.
     */
    public boolean getIsZeroRated()
    {
        return (mFlags & FLAG_ZERO_RATED_TIME) != 0
                || ((mFlags & FLAG_ZERO_RATED_APP) != 0
                        && ((mFlags & FLAG_NO_USAGE_PERMISSION) == 0 || (mFlags & FLAG_USAGE_ACCESS_UNKNOWN) != 0));
    }

    public void setBackfillPeriod(int backfillPeriod)
    {
        mBackfillPeriod = backfillPeriod;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The order must match readFromParcel. The timestamp must be set. The deltas are not sent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeParcelable(mPlanConfig, flags);
        dest.writeParcelable(mAppVersion, flags);
        dest.writeParcelable(mWifiNetwork, flags);
        dest.writeParcelable(mMobileNetwork, flags);
        dest.writeParcelable(mLocation, flags);
        dest.writeParcelable(mScreenSession, flags);
        dest.writeParcelable(mPhoneNumber, flags);
        dest.writeParcelable(mRadioAccessTechnology, flags);
        dest.writeLong(mUsageTimestamp.getTime());
        dest.writeParcelable(mUsageCategory, flags);
        dest.writeLong(mIngressUsage);
        dest.writeLong(mEgressUsage);
        dest.writeInt(mTimeZoneOffset);
        dest.writeLong(mFlags);
        dest.writeInt(mBackfillPeriod);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mPlanConfig = in.readParcelable(PlanConfig.class.getClassLoader());
        mAppVersion = in.readParcelable(AppVersion.class.getClassLoader());
        mWifiNetwork = in.readParcelable(WifiNetwork.class.getClassLoader());
        mMobileNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
        mLocation = in.readParcelable(Location.class.getClassLoader());
        mScreenSession = in.readParcelable(ScreenSession.class.getClassLoader());
        mPhoneNumber = in.readParcelable(PhoneNumber.class.getClassLoader());
        mRadioAccessTechnology = in.readParcelable(RatEnum.class.getClassLoader());
        mUsageTimestamp = new Date(in.readLong());
        mUsageCategory = in.readParcelable(UsageCategoryEnum.class.getClassLoader());
        mIngressUsage = in.readLong();
        mEgressUsage = in.readLong();
        mTimeZoneOffset = in.readInt();
        mFlags = in.readLong();
        mBackfillPeriod = in.readInt();
    }

    public static final Parcelable.Creator<Usage> CREATOR = new Parcelable.Creator<Usage>()
    {
        @Override
        public Usage createFromParcel(Parcel in)
        {
            return new Usage(in);
        }

        @Override
        public Usage[] newArray(int size)
        {
            return new Usage[size];
        }
    };

    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mPlanConfig [%d]", mPlanConfig == null ? -1 : mPlanConfig.getId()));
        fields.add(Log.format("mAppVersion [%d]", mAppVersion == null ? -1 : mAppVersion.getId()));
        fields.add(Log.format("mUsageTimestamp [%d]", mUsageTimestamp == null ? 0 : mUsageTimestamp.getTime()));
        fields.add(Log.format("mUsageCategory [%s]", mUsageCategory == null ? null : mUsageCategory.name()));
        fields.add(Log.format("mIngressUsage [%d]", mIngressUsage));
        fields.add(Log.format("mEgressUsage [%d]", mEgressUsage));
        fields.add(Log.format("mFlags [%d]", mFlags));
        return fields;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }
}
