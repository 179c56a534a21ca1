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
 * Represents a record in the screen session database table.
 */
@DatabaseTable(tableName = "screen_session")
public class ScreenSession implements Parcelable {
	/**
	 * Column name and field name for mId
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int mId;

	/**
	 * Column name and field name for mStartTime
	 */
	@DatabaseField(canBeNull = false, columnName = "start_time", dataType = DataType.DATE_LONG)
	private Date mStartTime;

	/**
	 * Column name and field name for mStartTimeZoneOffset
	 */
	@DatabaseField(canBeNull = false, columnName = "start_time_zone_offset")
	private int mStartTimeZoneOffset;

	/**
	 * Column name and field name for mEndTime
	 */
	@DatabaseField(canBeNull = false, columnName = "end_time", dataType = DataType.DATE_LONG)
	private Date mEndTime;

	/**
	 * Column name and field name for mEndTimeZoneOffset
	 */
	@DatabaseField(canBeNull = false, columnName = "end_time_zone_offset")
	private int mEndTimeZoneOffset;

	/**
	 * Ensure that ORMLite always has a constructor
	 */
	public ScreenSession() { /* empty constructor */
	}

	/**
	 * Constructor.  Creates a ScreenSession from a Parcel.
	 * @param aParcel - The Parcel containing the screen session of interest.
	 */
	public ScreenSession(Parcel aParcel) {
		readFromParcel(aParcel);
	}

	public int getId() {
		return mId;
	}

	public void setId(int aId) {
		mId = aId;
	}

	public Date getStartTime() {
		return mStartTime;
	}

	public void setStartTime(Date aStartTime) {
		mStartTime = aStartTime;
	}

	public Date getEndTime() {
		return mEndTime;
	}

	public void setEndTime(Date aEndTime) {
		mEndTime = aEndTime;
	}

	public int getStartTimeZoneOffset() {
		return mStartTimeZoneOffset;
	}

	public void setStartTimeZoneOffset(int aStartTimeZoneOffset) {
		mStartTimeZoneOffset = aStartTimeZoneOffset;
	}

	public int getEndTimeZoneOffset() {
		return mEndTimeZoneOffset;
	}

	public void setEndTimeZoneOffset(int aEndTimeZoneOffset) {
		mEndTimeZoneOffset = aEndTimeZoneOffset;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel aDest, int aFlags) {
		// Fields are written in exactly the order readFromParcel reads them, so any change must be
		// made to both. Dates go out as epoch milliseconds, and both times must be set before
		// parcelling because they are dereferenced here.
		aDest.writeInt(mId);
		aDest.writeLong(mStartTime.getTime());
		aDest.writeInt(mStartTimeZoneOffset);
		aDest.writeLong(mEndTime.getTime());
		aDest.writeInt(mEndTimeZoneOffset);
	}

	private void readFromParcel(Parcel aSource) {
		// Reads mirror writeToParcel field for field. A reordering on either side silently shifts
		// every value after it.
		mId = aSource.readInt();
		mStartTime = new Date(aSource.readLong());
		mStartTimeZoneOffset = aSource.readInt();
		mEndTime = new Date(aSource.readLong());
		mEndTimeZoneOffset = aSource.readInt();
	}

	public static final Parcelable.Creator<ScreenSession> CREATOR = new Parcelable.Creator<ScreenSession>() {
		@Override
		public ScreenSession createFromParcel(Parcel aSource) {
			return new ScreenSession(aSource);
		}

		@Override
		public ScreenSession[] newArray(int aSize) {
			return new ScreenSession[aSize];
		}
	};

	/**
	 * Returns a list of fields to use in the toString() implementation.
	 * 
	 * @return a list of fields and their values.
	 */
	private List<String> getFields() {
		List<String> fields = new ArrayList<String>();
		fields.add(Log.format("mId [%d]", mId));
		// Both times are dereferenced, so toString also requires start and end times to be set.
		fields.add(Log.format("mStartTime [%d]", mStartTime.getTime()));
		fields.add(Log.format("mStartTimeZoneOffset [%d]", mStartTimeZoneOffset));
		fields.add(Log.format("mEndTime [%d]", mEndTime.getTime()));
		fields.add(Log.format("mEndTimeZoneOffset [%d]", mEndTimeZoneOffset));
		return fields;
	}

	/**
	 * Returns true if provided eventTime falls within screen session
	 * @param aEventTime - the UTC time to test, in milliseconds
	 * @return whether eventTime falls within this screen session
	 */
	public boolean containsEvent(long aEventTime) {
		// Both ends are inclusive and compared in raw UTC milliseconds; the stored zone offsets
		// play no part. With start 1000 and end 2000, the events 1000 and 2000 match, while 999
		// and 2001 do not.
		return (getStartTime().getTime() <= aEventTime) && (getEndTime().getTime() >= aEventTime);
	}

	@Override
	public String toString() {
		return StringUtil.join(getFields(), ",");
	}
}
