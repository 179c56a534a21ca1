/*
 * Holds one plan offer as a row of the ORMLite table "available_plan" and as a Parcelable that can
 * be passed between processes. Each persisted field maps to one column, and the mobile subscriber
 * is a foreign row. writeToParcel and readFromParcel must handle the fields in exactly the same
 * order. The plan text is not written into the parcel as a string: only its byte count goes in,
 * plus a binder that the reading side pulls in chunks until end of stream. The limit getters can
 * split data, voice and text evenly across devices, and equality and hashing depend only on the
 * generated id and the plan id.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.IPlanDetailsMarshaller;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "available_plan") // DATABASE TABLE NAME
public class AvailablePlan implements Parcelable
{
    
    private static final String TAG = "AvailablePlan";
    
    /**
     * Each marshaller call in readFromParcel asks for at most this many bytes. For example, a
     * 100,000 byte plan arrives as reads of up to 65,536 bytes each until the stream reports -1.
     */
    private static final int BUFFER_SIZE = 65536; // 64KB
    
    final public static double DATA_WEIGHING_FACTOR = 1.0;
    
    final public static double VOICE_WEIGHING_FACTOR = 1.0;
    
    final public static double TEXT_WEIGHING_FACTOR = 1.0;
    
    @DatabaseField(generatedId = true, columnName = "id") // GENERATED ID of PLAN
    private int                mId;
    
    /**
     * The unique constraint makes the database reject a second row with the same plan id.
     */
    @DatabaseField(canBeNull = false, columnName = "plan_id", unique = true) // PLAN ID
    private String             mPlanId;
    
    /**
     * ORMLite inserts the subscriber when it has no id yet as this row is created, and loads the
     * subscriber's full columns when this row is queried.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = "mobile_subscriber_id") // MOBILE SUBSCRIBER
    private MobileSubscriber   mMobileSubscriber;
    
    @DatabaseField(columnName = "plan") // PLAN DETAILS
    private String             mPlan;
    
    @DatabaseField(columnName = "timestamp") // TIMESTAMP
    private String             mTimeStamp;
    
    @DatabaseField(canBeNull = false, columnName = "recommended_priority") // PLAN ORDER
    private int                    mOrder;
    
    @DatabaseField(canBeNull = false, columnName = "last_recommended_priority") // LAST PLAN ORDER
    private int mLastOrder;
    
    @DatabaseField(canBeNull = false, columnName = "cost")
    private float              mCost;
    
    @DatabaseField(canBeNull = true, columnName = "plan_name")
    private String             mPlanName;
    
    @DatabaseField(canBeNull = false, columnName = "plan_price")
    private float              mPlanPrice;
    
    @DatabaseField(columnName = "feature_score")
    private int                mFeatureScore;
    
    /**
     * Divisor for the even-split limit getters; a value of 0 or 1 leaves every limit whole.
     */
    @DatabaseField(columnName = "device_count")
    private int                mDeviceCount;
    
    @DatabaseField(canBeNull = true, columnName = "carrier_logo")
    private String             mCarrierLogo;
    
    @DatabaseField(canBeNull = false, columnName = "carrier_name")
    private String             mCarrierName;
    
    @DatabaseField(canBeNull = false, columnName = "data_limit")
    private long               mDataLimit;
    
    @DatabaseField(canBeNull = false, columnName = "voice_limit")
    private long               mVoiceLimit;
    
    @DatabaseField(canBeNull = false, columnName = "text_limit")
    private long               mTextLimit;
    
    @DatabaseField(canBeNull = false, columnName = "is_valid")
    private boolean            mIsValid;
    
    @DatabaseField(canBeNull = false, columnName = "is_my_plan")
    private boolean            mIsMyPlan;
    
    @DatabaseField(canBeNull = false, columnName = "is_recommended")
    private boolean            mIsRecommended;
    
    public static final Creator<AvailablePlan> CREATOR = new Creator<AvailablePlan>()
                                                       {
        
                                                           @Override
                                                           public AvailablePlan[] newArray(int size)
                                                           {
                                                               return new AvailablePlan[size];
                                                           }
                                                           
                                                           @Override
                                                           public AvailablePlan createFromParcel(Parcel source)
                                                           {
                                                               return new AvailablePlan(source);
                                                           }
                                                           
                                                       };
    
    public AvailablePlan()
    {
    }
    
    /**
     * Used by CREATOR. It fills the fields in the order writeToParcel wrote them.
     */
    public AvailablePlan(Parcel in)
    {
        
        readFromParcel(in);
        
    }
    
    public int getId()
    {
        
        return mId;
        
    }
    
    public void setId(int aId)
    {
        
        mId = aId;
        
    }
    
    public String getPlanId()
    {
        
        return mPlanId;
        
    }
    
    public void setPlanId(String aPlanId)
    {
        
        mPlanId = aPlanId;
        
    }
    
    public MobileSubscriber getMobileSubscriber()
    {
        
        return mMobileSubscriber;
        
    }
    
    public void setMobileSubscriber(MobileSubscriber aMobileSubscriber)
    {
        
        mMobileSubscriber = aMobileSubscriber;
        
    }
    
    public String getPlan()
    {
        
        return mPlan;
        
    }
    
    public void setPlan(String aPlan)
    {
        
        mPlan = aPlan;
        
    }
    
    public String getTimeStamp()
    {
        
        return mTimeStamp;
        
    }
    
    public void setTimeStamp(String aTimeStamp)
    {
        
        mTimeStamp = aTimeStamp;
        
    }
    
    public int getOrder()
    {
        
        return mOrder;
        
    }
    
    public void setOrder(int aRecommendedPriority)
    {
        
        mOrder = aRecommendedPriority;
        
    }
    
    public int getLastOrder()
    {
        
        return mLastOrder;
        
    }
    
    public void setLastOrder(int aLastRecommendedPriority)
    {
        
        mLastOrder = aLastRecommendedPriority;
        
    }
    
    public float getCost()
    {
        
        return mCost;
        
    }
    
    public void setCost(float aCost)
    {
        
        mCost = aCost;
        
    }
    
    /**
     * Integer division drops the remainder: 1000 texts over 3 devices gives 333. When the split is
     * off or the device count is 0 or 1, the full total is returned, and the guard also keeps the
     * division away from zero.
     */
    public long getTextLimit(boolean isEvenSplit)
    {
        
        if ((isEvenSplit) && (mDeviceCount > 1))
        {
            return mTextLimit / mDeviceCount;
        }
        else
        {
            return mTextLimit;
        }
    }
    
    public void setTextLimit(long aTextLimit)
    {
        
        mTextLimit = aTextLimit;
        
    }
    
    /**
     * Same rule as the text limit: 500 minutes over 2 devices gives 250 each.
     */
    public long getVoiceLimit(boolean isEvenSplit)
    {
        
        if ((isEvenSplit) && (mDeviceCount > 1))
        {
            return mVoiceLimit / mDeviceCount;
        }
        else
        {
            return mVoiceLimit;
        }
        
    }
    
    public void setVoiceLimit(long aVoiceLimit)
    {
        
        mVoiceLimit = aVoiceLimit;
        
    }
    
    /**
     * Same rule as the text limit, applied to the data allowance.
     */
    public long getDataLimit(boolean isEvenSplit)
    {
        
        if ((isEvenSplit) && (mDeviceCount > 1))
        {
            return mDataLimit / mDeviceCount;
        }
        else
        {
            return mDataLimit;
        }
    }
    
    public void setDataLimit(long aDataLimit)
    {
        
        mDataLimit = aDataLimit;
        
    }
    
    public String getCarrierLogo()
    {
        
        return mCarrierLogo;
        
    }
    
    public void setCarrierLogo(String aCarrierLogo)
    {
        
        mCarrierLogo = aCarrierLogo;
        
    }
    
    public String getCarrierName()
    {
        
        return mCarrierName;
        
    }
    
    public void setCarrierName(String aCarrierName)
    {
        
        mCarrierName = aCarrierName;
        
    }
    
    
    
    public float getPlanPrice()
    {
        
        return mPlanPrice;
        
    }
    
    public void setPlanPrice(float aPlanPrice)
    {
        
        mPlanPrice = aPlanPrice;
        
    }
    
    public int getFeatureScore()
    {
        
        return mFeatureScore;
        
    }
    
    public void setFeatureScore(int aFeatureScore)
    {
        
        mFeatureScore = aFeatureScore;
        
    }
    
    public int getDeviceCount()
    {
        
        return mDeviceCount;
        
    }
    
    public void setDeviceCount(int aDeviceCount)
    {
        
        mDeviceCount = aDeviceCount;
        
    }
    public String getPlanName()
    {
        
        return mPlanName;
        
    }
    
    public void setPlanName(String aPlanName)
    {
        
        mPlanName = aPlanName;
        
    }
    
    public boolean getIsValid()
    {
        
        return mIsValid;
        
    }
    
    public void setIsValid(boolean aIsValid)
    {
        
        mIsValid = aIsValid;
        
    }
    
    public boolean getIsMyPlan()
    {
        
        return mIsMyPlan;
        
    }
    
    public void setIsMyPlan(boolean aIsMyPlan)
    {
        
        mIsMyPlan = aIsMyPlan;
        
    }
    public boolean getIsRecommended()
    {
        
        return mIsRecommended;
        
    }
    
    public void setIsRecommended(boolean aIsRecommended)
    {
        
        mIsRecommended = aIsRecommended;
        
    }
    
    @Override
    public int describeContents()
    {
        
        return 0;
    }
    
    /**
     * The write order here is the read order in readFromParcel. Reordering one side alone shifts
     * every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        
        dest.writeInt(mId);
        dest.writeString(mPlanId);
        // A null subscriber is written as a null marker and reads back as null.
        dest.writeParcelable(mMobileSubscriber, flags);
        dest.writeString(mTimeStamp);
        dest.writeInt(mOrder);
        dest.writeInt(mLastOrder);
        // Booleans travel as bytes 1 or 0, and the reader treats only 1 as true.
        dest.writeByte((byte) (mIsMyPlan ? 1 : 0));
        dest.writeByte((byte) (mIsRecommended ? 1 : 0));
        dest.writeFloat(mCost);
        dest.writeString(mPlanName);
        dest.writeFloat(mPlanPrice);
        dest.writeInt(mFeatureScore);
        dest.writeInt(mDeviceCount);
        dest.writeString(mCarrierLogo);
        dest.writeString(mCarrierName);
        dest.writeLong(mDataLimit);
        dest.writeLong(mVoiceLimit);
        dest.writeLong(mTextLimit);
        dest.writeByte((byte) (mIsValid ? 1 : 0));
        byte[] bytes;
        {
            if (mPlan == null)
            {
                bytes = null;
            }
            else
            {
                // getBytes uses the platform default charset, and readFromParcel rebuilds the
                // string with the same default.
                bytes = mPlan.getBytes();
            }
        }
        // A null plan and an empty plan both give 0 here. The reader then leaves mPlan unset, so
        // an empty plan comes back as null.
        int byteCount = bytes == null ? 0 : bytes.length;
        dest.writeInt(byteCount);
        if (byteCount > 0)
        {
            // The plan details are streamed to the reader through a binder
            final byte[] data = bytes;
            // The binder is written only when the count is positive, which is the same condition
            // the reader uses before reading it.
            dest.writeStrongBinder(new IPlanDetailsMarshaller.Stub()
            {
                // Each parcel write gets its own stream starting at position 0. Reads advance that
                // position, so any later reader of the same binder gets only the bytes that
                // remain.
                private final ByteArrayInputStream stream = new ByteArrayInputStream(data);
                
                @Override
                public int read(byte[] buffer) throws RemoteException
                {
                    
                    try
                    {
                        // Returns -1 once the stream is drained, which ends the reader's loop.
                        return stream.read(buffer);
                    }
                    catch (IOException e)
                    {
                        // The IOException is turned into the RemoteException that this read method
                        // declares.
                        throw new RemoteException();
                    }
                    
                }
            });
        }
        
    }
    
    private void readFromParcel(Parcel in)
    {
        
        mId = in.readInt();
        mPlanId = in.readString();
        mMobileSubscriber = in.readParcelable(MobileSubscriber.class.getClassLoader());
        mTimeStamp = in.readString();
        mOrder = in.readInt();
        mLastOrder = in.readInt();
        mIsMyPlan = in.readByte() == 1;
        mIsRecommended = in.readByte() == 1;
        mCost = in.readFloat();
        mPlanName = in.readString();
        mPlanPrice = in.readFloat();
        mFeatureScore = in.readInt();
        mDeviceCount = in.readInt();
        mCarrierLogo = in.readString();
        mCarrierName = in.readString();
        mDataLimit = in.readLong();
        mVoiceLimit = in.readLong();
        mTextLimit = in.readLong();
        mIsValid = in.readByte() == 1;
        // The count only tells whether a binder follows; the actual length comes from reading
        // until -1.
        int byteCount = in.readInt();
        if (byteCount > 0)
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // For a binder from the same process, asInterface returns the local stub; otherwise it
            // returns a proxy whose reads cross processes.
            IPlanDetailsMarshaller marshaller = IPlanDetailsMarshaller.Stub .asInterface(in.readStrongBinder());
            int length;
            try
            {
                while ((length = marshaller.read(buffer)) != -1)
                {
                    bos.write(buffer, 0, length);
                }
            }
            catch (RemoteException ex)
            {
                // The failure is logged but not rethrown. Any bytes that arrived before it still
                // become mPlan.
                Log.e(TAG, ex.getMessage());
            }
            mPlan = new String(bos.toByteArray());
        }
    }
    
    /**
     * Builds one "name [value]" entry per field for toString. The subscriber is shown by id, or 0
     * when absent, and a null name, logo or carrier name is shown as empty.
     */
    private List<String> getFields()
    {
        
        List<String> lStrings = new ArrayList<String>();
        
        lStrings.add(Log.format("mId [%d]", mId));
        lStrings.add(Log.format("mPlanId [%s]", mPlanId));
        int mobileSubscriberId = 0;
        if (mMobileSubscriber != null)
        {
            mobileSubscriberId = mMobileSubscriber.getId();
        }
        lStrings.add(Log.format("mMobileSubscriberId [%d]", mobileSubscriberId));
        lStrings.add(Log.format("mPlan [%s]", mPlan));
        lStrings.add(Log.format("mTimeStamp [%s]", mTimeStamp));
        lStrings.add(Log.format("mOrder [%d]", mOrder));
        lStrings.add(Log.format("mLastOrder [%d]", mLastOrder));
        lStrings.add(Log.format("mIsMyPlan [%s]", mIsMyPlan));
        lStrings.add(Log.format("mIsRecommended [%s]", mIsRecommended));
        lStrings.add(Log.format("mCost [%f]", mCost));
        lStrings.add(Log.format("mPlanName [%s]", mPlanName == null? "": mPlanName ));
        lStrings.add(Log.format("mPlanPrice [%f]", mPlanPrice));
        lStrings.add(Log.format("mFeatureScore [%d]", mFeatureScore));
        lStrings.add(Log.format("mDeviceCount [%d]", mDeviceCount));
        lStrings.add(Log.format("mCarrierLogo [%s]", mCarrierLogo == null ? "" : mCarrierLogo));
        lStrings.add(Log.format("mCarrierName [%s]", mCarrierName == null ? "" : mCarrierName));
        lStrings.add(Log.format("mDataLimit [%d]", mDataLimit));
        lStrings.add(Log.format("mVoiceLimit [%d]", mVoiceLimit));
        lStrings.add(Log.format("mTextLimit [%d]", mTextLimit));
        lStrings.add(Log.format("mIsValid [%s]",mIsValid));
        return lStrings;
        
    }
    
    @Override
    public String toString()
    {
        
        return StringUtil.join(getFields(), ",");
        
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal plans hash alike. For example, id 2 with a
        // null plan id hashes to 62.
        return 31 * mId + (mPlanId == null ? 0 : mPlanId.hashCode());
    }
    
    @Override
    public boolean equals(Object o)
    {
        // A failed cast logs and returns false. A null argument passes the cast but fails the null
        // check. Two unsaved plans, both with id 0 and the same plan id, compare equal.
        boolean lResult = false;
        AvailablePlan other = null;
        try
        {
            other = (AvailablePlan) o;
        }
        catch (ClassCastException e)
        {
            Log.e(TAG, "Can't cast to AvailablePlan", e);
            return lResult;
        }
        if ((other != null) && (this.mId == other.mId) && (this.mPlanId == null ? other.mPlanId == null : this.mPlanId.equals(other.mPlanId)))
        {
            lResult = true;
        }
        return lResult;
        
    }
    
}
