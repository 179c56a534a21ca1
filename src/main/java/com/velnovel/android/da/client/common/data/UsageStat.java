package com.velnovel.android.da.client.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sent and received bytes of one application, or of one time bucket when the usage names no
 * application. Sent is the usage's egress, received its ingress.
 */
public class UsageStat implements IUsageStat, Parcelable
{
    private String                      key;
    private App                         app;
    private long                        sentUsage;
    private long                        receivedUsage;
    private long                        timestamp;
    private Map<PlanModeTypeEnum, Long> planModeUsage = new EnumMap<PlanModeTypeEnum, Long>(PlanModeTypeEnum.class);

    /**
     * Keyed by the application's package name; a usage without an application is keyed by its
     * timestamp.
     */
    public UsageStat(Usage pUsage)
    {
        app = pUsage.getAppVersion() == null ? null : pUsage.getAppVersion().getApp();
        timestamp = pUsage.getUsageTimestamp() == null ? 0 : pUsage.getUsageTimestamp().getTime();
        key = app != null ? app.getPackageName() : String.valueOf(timestamp);
        sentUsage = pUsage.getEgressUsage();
        receivedUsage = pUsage.getIngressUsage();
    }

    /**
     * Copies key, application and usage; the timestamp and the per plan mode usage start empty.
     */
    public UsageStat(IUsageStat pUsageStat)
    {
        key = pUsageStat.getKey();
        app = pUsageStat.getApp();
        sentUsage = pUsageStat.getSentUsage();
        receivedUsage = pUsageStat.getReceivedUsage();
    }

    @Override
    public final String getKey()
    {
        return key;
    }

    @Override
    public final App getApp()
    {
        return app;
    }

    @Override
    public final long getSentUsage()
    {
        return sentUsage;
    }

    @Override
    public final void setSentUsage(long pUsage)
    {
        sentUsage = pUsage;
    }

    @Override
    public final long getReceivedUsage()
    {
        return receivedUsage;
    }

    @Override
    public final void setReceivedUsage(long pUsage)
    {
        receivedUsage = pUsage;
    }

    @Override
    public final long getTotalUsage()
    {
        return sentUsage + receivedUsage;
    }

    /**
     * Start of the usage's time bucket in milliseconds, 0 when the usage had none.
     */
    public final long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public final long getUsage(PlanModeTypeEnum pPlanMode)
    {
        Long usage = planModeUsage.get(pPlanMode);
        return usage == null ? 0 : usage;
    }

    /**
     * Adds to what is already recorded for the plan mode.
     */
    @Override
    public final void putPlanModeUsage(PlanModeTypeEnum pPlanMode, long pUsage)
    {
        planModeUsage.put(pPlanMode, getUsage(pPlanMode) + pUsage);
    }

    @Override
    public int compareTo(IUsageStat pOther)
    {
        long total = getTotalUsage();
        long otherTotal = pOther.getTotalUsage();
        return total < otherTotal ? -1 : (total == otherTotal ? 0 : 1);
    }

    /************************************************* Parcelable *************************************************/
    public UsageStat(Parcel pParcel)
    {
        key = pParcel.readString();
        app = pParcel.readParcelable(App.class.getClassLoader());
        sentUsage = pParcel.readLong();
        receivedUsage = pParcel.readLong();
        timestamp = pParcel.readLong();
        int count = pParcel.readInt();
        for (int i = 0; i < count; i++)
        {
            planModeUsage.put(PlanModeTypeEnum.values()[pParcel.readInt()], pParcel.readLong());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int flags)
    {
        pDest.writeString(key);
        pDest.writeParcelable(app, flags);
        pDest.writeLong(sentUsage);
        pDest.writeLong(receivedUsage);
        pDest.writeLong(timestamp);
        pDest.writeInt(planModeUsage.size());
        for (Map.Entry<PlanModeTypeEnum, Long> entry : planModeUsage.entrySet())
        {
            pDest.writeInt(entry.getKey().ordinal());
            pDest.writeLong(entry.getValue());
        }
    }

    public static final Parcelable.Creator<UsageStat> CREATOR = new Parcelable.Creator<UsageStat>()
    {
        public UsageStat createFromParcel(Parcel pIn)
        {
            return new UsageStat(pIn);
        }

        public UsageStat[] newArray(int pSize)
        {
            return new UsageStat[pSize];
        }
    };
}
