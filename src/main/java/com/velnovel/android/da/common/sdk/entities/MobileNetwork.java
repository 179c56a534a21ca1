/*
 * Models one row of the mobile_network table through ORMLite: a generated id, the country name,
 * the ISO country code, the MCC, the MNC and a CDMA flag. The same fields cross Android parcels.
 * writeToParcel and readFromParcel must keep one shared field order, and the Parcel constructor
 * relies on readFromParcel. equals compares ids once both sides have a non-zero id, and otherwise
 * compares MCC, MNC and the CDMA flag. isEquivalentForDatabaseMigration ignores both the id and
 * the flag.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "mobile_network")
public class MobileNetwork implements Parcelable, Serializable
{
	
	// Members
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	/**
	 * The country name and ISO code may be null, and neither one takes part in any comparison.
	 */
	@DatabaseField(canBeNull = true, columnName = "country", index = false)
	private String mCountry;
	@DatabaseField(canBeNull = true, columnName = "iso_country_code", index = false)
	private String mIsoCountryCode;
	/**
	 * The MCC and MNC columns are non-null. equals and isEquivalentForDatabaseMigration call
	 * equals on this object's values directly, so a null here throws NullPointerException.
	 */
	@DatabaseField(columnName = "mcc", canBeNull = false, index = false)
	private String mMcc;
	@DatabaseField(columnName = "mnc", canBeNull = false, index = false)
	private String mMnc;
	/**
	 * Stored as a non-null column. It counts in equals but not in
	 * isEquivalentForDatabaseMigration.
	 */
	@DatabaseField(canBeNull = false, columnName = "is_cdma", index = false)
	private boolean mIsCdma;

	// Constructors
	public MobileNetwork()
	{
	}

	public MobileNetwork(Parcel in)
	{
		readFromParcel(in);
	}

	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public String getCountry()
	{
		return mCountry;
	}

	public void setCountry(String country)
	{
		mCountry = country;
	}

	public String getIsoCountryCode()
	{
		return mIsoCountryCode;
	}

	public void setIsoCountryCode(String isoCountryCode)
	{
		mIsoCountryCode = isoCountryCode;
	}

	public String getMcc()
	{
		return mMcc;
	}

	public void setMcc(String mcc)
	{
		mMcc = mcc;
	}

	public String getMnc()
	{
		return mMnc;
	}

	public void setMnc(String mnc)
	{
		mMnc = mnc;
	}

	public boolean getIsCdma()
	{
		return mIsCdma;
	}

	public void setIsCdma(boolean isCdma)
	{
		mIsCdma = isCdma;
	}

	/**
	 * Equivalence checking method which can exclude certain members for comparison
	 * not used in the main equals method
	 * @param comparator
	 * @return True if MCC and MNC are equal
	 */
	public boolean isEquivalentForDatabaseMigration(MobileNetwork comparator)
	{
		// Only this object's MCC and MNC are dereferenced. A null in the comparator simply gives
		// false.
		return (mMcc.equals(comparator.getMcc()) && mMnc.equals(comparator.getMnc()));
	}
	
	// Parcelable Creator
	public static final Parcelable.Creator<MobileNetwork> CREATOR = new Parcelable.Creator<MobileNetwork>()
	{
		public MobileNetwork createFromParcel(Parcel in)
		{
			return new MobileNetwork(in);
		}

		public MobileNetwork[] newArray(int size)
		{
			return new MobileNetwork[size];
		}
	};

	// Parcelable overrides
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The field order here must match readFromParcel exactly, because a parcel stores values
		// without names.
		out.writeInt(mId);
		out.writeString(mCountry);
		out.writeString(mIsoCountryCode);
		out.writeString(mMcc);
		out.writeString(mMnc);
		// The boolean is written as one byte: 1 for true and 0 for false.
		out.writeByte((byte) (mIsCdma ? 1 : 0));
	}

	private void readFromParcel(Parcel in)
	{
		mId = in.readInt();
		mCountry = in.readString();
		mIsoCountryCode = in.readString();
		mMcc = in.readString();
		mMnc = in.readString();
		// Only byte 1 reads back as true. A 0, or any other byte, gives false.
		mIsCdma = (in.readByte() == (byte) 1) ? true : false;
	}

	private List<String> getFields()
	{
		List<String> values = new ArrayList<String>();
		values.add(Log.format("mId [%d]", mId));
		values.add(Log.format("mCountry [%s]", mCountry));
		values.add(Log.format("mIsoCountryCode [%s]", mIsoCountryCode));
		values.add(Log.format("mMcc [%s]", mMcc));
		values.add(Log.format("mMnc [%s]", mMnc));
		values.add(Log.format("mIsCdma [%s]", String.valueOf(mIsCdma)));
		return values;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean result = false;
		if (object != null)
		{
			if (object instanceof MobileNetwork)
			{
				MobileNetwork mobileNetwork = (MobileNetwork)object;
				// A zero id is treated as not yet assigned. Two networks with ids 5 and 5 are
				// equal even if their MCCs differ. Ids 5 and 0 fall through to the field
				// comparison.
				if (mId != 0 && mobileNetwork.getId() != 0)
				{
					result = (mId == mobileNetwork.getId());
				}
				else
				{
					// This comparison also checks the CDMA flag, so two networks with the same MCC
					// and MNC but different flags are unequal here.
					result = (mMcc.equals(mobileNetwork.getMcc()) && mMnc.equals(mobileNetwork.getMnc()) && mIsCdma == mobileNetwork.getIsCdma());
				}
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		// toString joins the formatted fields from getFields, separated by commas.
		return StringUtil.join(getFields(), ",");
	}

}
