/*
 * Models one row of the mobile_subscriber table: a generated id, a reference to the home
 * MobileNetwork row, a hashed IMSI, a hashed phone number and an MD5-hashed IMSI. The no-arg
 * constructor and the setters replace an IMSI or phone number that StringUtil.isEmpty rejects with
 * the "-1" defaults. Parcelling writes the home network as a nested parcelable. equals follows the
 * same rule as MobileNetwork: ids come first, and the hashed IMSI is the fallback.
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

@DatabaseTable(tableName = "mobile_subscriber")
public class MobileSubscriber implements Parcelable, Serializable
{

	// Constants
	public static final String DEFAULT_CTN = "-1";
	/**
	 * This value stands in for a missing hashed IMSI. hashed_imsi alone forms the unique index, so
	 * only one row can hold it.
	 */
	public static final String DEFAULT_IMSI = "-1";
	public static final String DEFAULT_MNC = "-1";
	public static final String DEFAULT_MCC = "-1";

	// Members
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;
	/**
	 * Foreign key to mobile_network. foreignAutoCreate inserts a network whose id is unset before
	 * saving this row, and foreignAutoRefresh loads the full network when this row is read.
	 */
	@DatabaseField(columnName = "mobile_network_id", canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private MobileNetwork mHomeNetwork;
	@DatabaseField(canBeNull = true, columnName = "md5_hashed_imsi")
	private String mMD5HashedIMSI;
	/**
	 * Unique index: saving a second row with the same hashed IMSI fails in the database.
	 */
	@DatabaseField(columnName = "hashed_imsi", uniqueIndexName = "mobile_subscriber_index")
	private String mHashedIMSI;
	@DatabaseField(columnName = "hashed_phone_number", canBeNull = true)
	private String mHashedPhoneNumber;
	
	// Constructors
	public MobileSubscriber()
	{
		// New subscribers start from the sentinels, not null. equals and
		// isEquivalentForDatabaseMigration dereference this field.
		mHashedIMSI = DEFAULT_IMSI;
		mHashedPhoneNumber = DEFAULT_CTN;
	}

	public MobileSubscriber(Parcel in)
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

	public MobileNetwork getHomeNetwork()
	{
		return mHomeNetwork;
	}

	public void setHomeNetwork(MobileNetwork homeNetwork)
	{
		mHomeNetwork = homeNetwork;
	}

	public String getHashedIMSI()
	{
		return mHashedIMSI;
	}

	public void setHashedIMSI(String hashedIMSI)
	{
		// An empty input becomes "-1" rather than being stored. For example, setHashedIMSI("")
		// leaves getHashedIMSI() returning "-1".
		if (StringUtil.isEmpty(hashedIMSI))
		{
			mHashedIMSI = DEFAULT_IMSI;
		}
		else
		{
			mHashedIMSI = hashedIMSI;
		}
	}

	public String getHashedPhoneNumber()
	{
		return mHashedPhoneNumber;
	}

	public void setHashedPhoneNumber(String hashedPhoneNumber)
	{
		if (StringUtil.isEmpty(hashedPhoneNumber))
		{
			mHashedPhoneNumber = DEFAULT_CTN;
		}
		else
		{
			mHashedPhoneNumber = hashedPhoneNumber;
		}
	}

		public String getMD5HashedIMSI() {
		return mMD5HashedIMSI;
	}

	public void setMD5HashedIMSI(String mMD5HashedIMSI) {
		this.mMD5HashedIMSI = mMD5HashedIMSI;
	}

	/**
	 * Equivalence checking method which can exclude certain members for comparison
	 * not used in the main equals method
	 * @param comparator
	 * @return True if the hashed IMSIs are equal
	 */
	public boolean isEquivalentForDatabaseMigration(MobileSubscriber comparator)
	{
		// Compares only the hashed IMSI. Id, home network and both other hashes are ignored.
		return (mHashedIMSI.equals(comparator.getHashedIMSI()));
	}
	
	// Parcelable Creator
	public static final Parcelable.Creator<MobileSubscriber> CREATOR = new Parcelable.Creator<MobileSubscriber>()
	{
		public MobileSubscriber createFromParcel(Parcel in)
		{
			return new MobileSubscriber(in);
		}

		public MobileSubscriber[] newArray(int size)
		{
			return new MobileSubscriber[size];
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
		out.writeInt(mId);
		// writeParcelable records the network's class name before its fields, or a null marker
		// when there is no network. The matching read needs a class loader that can find
		// MobileNetwork.
		out.writeParcelable(mHomeNetwork, flags);
		out.writeString(mHashedIMSI);
		out.writeString(mHashedPhoneNumber);
		out.writeString(mMD5HashedIMSI);
	}

	private void readFromParcel(Parcel in)
	{
		mId = in.readInt();
		// Must stay second, in step with writeToParcel. It can return null when no home network
		// was written.
		mHomeNetwork = in.readParcelable(MobileNetwork.class.getClassLoader());
		// These three strings are read back in the same order they were written.
		mHashedIMSI = in.readString();
		mHashedPhoneNumber = in.readString();
		mMD5HashedIMSI = in.readString();
	}

	private List<String> getFields()
	{
		List<String> values = new ArrayList<String>();
		values.add(Log.format("mId [%d]", mId));
		// The network is logged by its id only, with 0 when there is none.
		values.add(Log.format("mHomeNetwork [%d]", mHomeNetwork == null ? 0 : mHomeNetwork.getId()));
		values.add(Log.format("mHashedIMSI [%s]", mHashedIMSI));
		values.add(Log.format("mHashedPhoneNumber [%s]", mHashedPhoneNumber));
		values.add(Log.format("mMD5HashedIMSI [%s]", mMD5HashedIMSI));

		return values;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean result = false;
		if (object != null)
		{
			if (object instanceof MobileSubscriber)
			{
				MobileSubscriber mobileSubscriber = (MobileSubscriber)object;
				// Ids decide equality once both are non-zero. For example, ids 3 and 0 fall back
				// to the IMSI, and two unsaved subscribers that both hold "-1" are equal.
				if (mId != 0 && mobileSubscriber.getId() != 0)
				{
					result = (mId == mobileSubscriber.getId());
				}
				else
				{
					// Dereferences this object's hashed IMSI, so that field must be non-null.
					result = (mHashedIMSI.equals(mobileSubscriber.getHashedIMSI()));
				}
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return StringUtil.join(getFields(), ",");
	}

}
