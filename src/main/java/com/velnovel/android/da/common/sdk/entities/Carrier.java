/*
 * Describes how to reach a mobile carrier (phone number, USSD code, SMS number with payload) as an
 * ORMLite row linked to a mobile network, and as a Parcelable. getUrlType picks one contact
 * method, preferring USSD, then SMS, then TEL. The recurring and prepaid accessors expose that
 * choice only when mIsRecurring matches their kind and otherwise report None. getUrl turns the
 * chosen type into a tel: or sms: URI string, and the timestamp is stored and parcelled as epoch
 * milliseconds.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.sdk.implementation.PingCarrierUrlType;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class representing the Carrier table
 */
@DatabaseTable(tableName = "carrier") // DATABASE TABLE NAME
public class Carrier implements Parcelable
{

    @DatabaseField(generatedId = true, columnName = "id") // GENERATED ID
    private int mId;

    /**
     * The network is created on insert when it has no id, and loaded on query. Unlike most columns
     * in AvailablePlan, it may be null.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = "mobile_network_id") // MOBILE NETWORK
    private MobileNetwork mMobileNetwork;

    @DatabaseField(columnName = "name") // MOBILE CARRIER NAME
    private String mName;

    @DatabaseField(columnName = "iso_lang") // MOBILE CARRIER ISO LANG
    private String mIsoLang;

    @DatabaseField(columnName = "tel") // CARRIER TEL NUMBER
    private String mTel;

    @DatabaseField(columnName = "tel_code") // CARRIER USSD CODE
    private String mTelCode;

    @DatabaseField(columnName = "sms") // CARRIER SMS NUMBER
    private String mSms;

    @DatabaseField(columnName = "sms_payload") // CARRIER SMS PAYLOAD
    private String mSmsPayload;

    @DatabaseField(columnName = "iso_country") // CARRIER ISO COUNTRY
    private String mIsoCountry;

    @DatabaseField(columnName = "is_toll") // TOLL INDICATOR
    private boolean mIsToll;

    @DatabaseField(columnName = "is_recurring") // RECURRING INDICATOR
    private boolean mIsRecurring;

    /**
     * DATE_LONG stores the date as a millisecond count in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "timestamp") // TIMESTAMP
    private Date mTimestamp;

    public static final Creator<Carrier> CREATOR = new Creator<Carrier>()
    {

        public Carrier[] newArray(int size)
        {
            return new Carrier[size];
        }

        public Carrier createFromParcel(Parcel source)
        {
            return new Carrier(source);
        }

    };

    public int describeContents()
    {
        return 0;
    }

    public Carrier()
    {
    }

    public Carrier(Parcel in)
    {
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public MobileNetwork getMobileNetwork()
    {
        return mMobileNetwork;
    }

    public void setMobileNetwork(MobileNetwork aMobileNetwork)
    {
        this.mMobileNetwork = aMobileNetwork;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String aName)
    {
        mName = aName;
    }

    public String getIsoLang()
    {
        return mIsoLang;
    }

    public void setIsoLang(String aIsoLang)
    {
        mIsoLang = aIsoLang;
    }

    public String getTel()
    {
        return mTel;
    }

    public void setTel(String aTel)
    {
        mTel = aTel;
    }

    public String getTelCode()
    {
        return mTelCode;
    }

    public void setTelCode(String aTelCode)
    {
        mTelCode = aTelCode;
    }

    public String getSms()
    {
        return mSms;
    }

    public void setSms(String aSms)
    {
        mSms = aSms;
    }

    public String getSmsPayload()
    {
        return mSmsPayload;
    }

    public void setSmsPayload(String aSmsPayload)
    {
        mSmsPayload = aSmsPayload;
    }

    public String getIsoCountry()
    {
        return mIsoCountry;
    }

    public void setIsoCountry(String aIsoCountry)
    {
        mIsoCountry = aIsoCountry;
    }

    public boolean getIsToll()
    {
        return mIsToll;
    }

    public void setIsToll(boolean aIsToll)
    {
        mIsToll = aIsToll;
    }

    public boolean getIsRecurring()
    {
        return mIsRecurring;
    }

    public void setIsRecurring(boolean aIsRecurring)
    {
        mIsRecurring = aIsRecurring;
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(Date aTimestamp)
    {
        mTimestamp = aTimestamp;
    }

    /**
     * A recurring carrier with a USSD code gives USSD here, while getPrepaidUrlType gives None for
     * the same carrier.
     */
    public PingCarrierUrlType getRecurringUrlType()
    {
        return mIsRecurring ? getUrlType() : PingCarrierUrlType.None;
    }

    public PingCarrierUrlType getPrepaidUrlType()
    {
        return mIsRecurring ? PingCarrierUrlType.None : getUrlType();
    }

    /**
     * Returns null whenever the type is None, because getUrl builds nothing for that case.
     */
    public String getRecurringUrl()
    {
        return getUrl(getRecurringUrlType());
    }

    public String getPrepaidUrl()
    {
        return getUrl(getPrepaidUrlType());
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        // A null network is written as a null marker and read back as null.
        dest.writeParcelable(mMobileNetwork, flags);
        dest.writeString(mName);
        dest.writeString(mIsoLang);
        dest.writeString(mTel);
        dest.writeString(mTelCode);
        dest.writeString(mSms);
        dest.writeString(mSmsPayload);
        dest.writeString(mIsoCountry);
        dest.writeByte((byte) (mIsToll ? 1 : 0));
        dest.writeByte((byte) (mIsRecurring ? 1 : 0));
        // A missing timestamp is written as 0, which readFromParcel reads as "no timestamp".
        dest.writeLong((mTimestamp != null) ? mTimestamp.getTime() : 0);
    }

    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mMobileNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
        mName = in.readString();
        mIsoLang = in.readString();
        mTel = in.readString();
        mTelCode = in.readString();
        mSms = in.readString();
        mSmsPayload = in.readString();
        mIsoCountry = in.readString();
        mIsToll = in.readByte() == 1;
        mIsRecurring = in.readByte() == 1;
        // Because 0 means absent, a date exactly at the epoch also comes back as null on a freshly
        // built object.
        long lTimestamp = in.readLong();
        if (lTimestamp != 0)
        {
            mTimestamp = new Date(lTimestamp);
        }
    }

    private List<String> getFields()
    {
        List<String> lStrings = new ArrayList<String>();

        lStrings.add(Log.format("mId [%d]", mId));
        int mobileNetworkId = 0;
        if (mMobileNetwork != null)
        {
            mobileNetworkId = mMobileNetwork.getId();
        }
        lStrings.add(Log.format("mMobileNetwork[%d]", mobileNetworkId));
        lStrings.add(Log.format("mName [%s]", mName));
        lStrings.add(Log.format("mIsoLang [%s]", mIsoLang));
        lStrings.add(Log.format("mTel [%s]", mTel));
        lStrings.add(Log.format("mTelCode [%s]", mTelCode));
        lStrings.add(Log.format("mSms [%s]", mSms));
        lStrings.add(Log.format("mSmsPayload [%s]", mSmsPayload));
        lStrings.add(Log.format("mIsoCountry [%s]", mIsoCountry));
        lStrings.add(Log.format("mIsToll [%s]", String.valueOf(mIsToll)));
        lStrings.add(Log.format("mIsRecurring [%s]", String.valueOf(mIsRecurring)));
        // The timestamp is logged in milliseconds, or as 0 when there is none.
        long lTimestamp = 0;
        if (mTimestamp != null)
        {
            lTimestamp = mTimestamp.getTime();
        }
        lStrings.add(Log.format("mTimestamp [%d]", lTimestamp));
        return lStrings;
    }

    @Override
    public String toString()
    {
        return StringUtil.join(getFields(), ",");
    }

    /**
     * The checks run in priority order. SMS needs both the number and the payload. For example,
     * with no USSD code, an SMS number, an empty payload and a phone number set, the result is
     * TEL.
     */
    private PingCarrierUrlType getUrlType()
    {
        PingCarrierUrlType lType = PingCarrierUrlType.None;
        if (!StringUtil.isEmpty(mTelCode))
        {
            lType = PingCarrierUrlType.USSD;
        }
        else if (!StringUtil.isEmpty(mSms) && !StringUtil.isEmpty(mSmsPayload))
        {
            lType = PingCarrierUrlType.SMS;
        }
        else if (!StringUtil.isEmpty(mTel))
        {
            lType = PingCarrierUrlType.TEL;
        }

        return lType;
    }

    /**
     * The USSD code and the phone number are passed through Uri.encode, so "*123#" becomes
     * "tel:*123%23". For SMS, only the payload is encoded (a space becomes %20) and the number is
     * inserted as it is. None and any other type return null.
     */
    public String getUrl(PingCarrierUrlType aType)
    {
        String lUrl = null;
        switch (aType)
        {
            case USSD:
                lUrl = English.format("tel:%s", Uri.encode(mTelCode));
                break;
            case SMS:
                lUrl = English.format("sms:%s?body=%s", mSms, Uri.encode(mSmsPayload));
                break;
            case TEL:
                lUrl = English.format("tel:%s", Uri.encode(mTel));
                break;
            default:
                break;
        }
        return lUrl;
    }

}
