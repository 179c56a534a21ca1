package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.ShortNumberInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Represents a phone number.
 */
@DatabaseTable(tableName = "phone_number")
public class PhoneNumber implements Parcelable, Serializable {
    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel source) {
            return new PhoneNumber(source);
        }

        public final Object[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };
    private static final String NULL = "null";
    private static final String TAG = "PhoneNumber";
    /**
     * Generated id of the number
     */
    @DatabaseField(generatedId = true, columnName = "id") private int mId;
    /**
     * ISO of the country where this number was created
     */
    @DatabaseField(columnName = "country_iso", canBeNull = true) private String mCountryIso;
    /**
     * Area code
     */
    @DatabaseField(columnName = "area_code", canBeNull = true) private String mAreaCode;
    /**
     * SHA-256 digest of the number's E164 representation, or of the raw number if parsing fails or it is a short code
     */
    @DatabaseField(columnName = "number", canBeNull = true) private String mNumber;
    /**
     * Whether the number is marked as a short code or not
     */
    @DatabaseField(columnName = "is_short_code") private boolean mIsShortCode;
    /**
     * Whether the number is marked as a toll free number or not
     */
    @DatabaseField(columnName = "is_toll_free") private boolean mIsTollFree;
    /**
     * Phone number parser
     */
    private final transient PhoneNumberUtil mNumberParser = PhoneNumberUtil.getInstance();
    /**
     * Short number info
     */
    private final transient ShortNumberInfo mShortInfo = ShortNumberInfo.getInstance();

    /**
     * A public no-argument constructor lets ORMLite create rows. Every field stays at its default
     * until set.
     */
    public PhoneNumber() {}

    /**
     * Extracts the necessary information from the given number string and saves the values within the object parts
     *
     * @param phone
     */
    public PhoneNumber(final String phone, final String defaultCountry) {
        String.format("Creating phone object for number %s with default country %s", phone,
                (null == defaultCountry) ? "" : defaultCountry);
        // Attempt to parse the number
        Phonenumber.PhoneNumber num = null;
        // Only NumberParseException is caught. Any field this block has not reached when it is thrown keeps its
        // default (null or false). If the throw comes after num is assigned, num stays non-null.
        try {
            // Attempt to parse the number by passing in a default country
            num = mNumberParser.parse(phone, defaultCountry);
            mCountryIso = mNumberParser.getRegionCodeForNumber(num);
            // A number is a short code if its country is among those of its calling code
            // and its national number matches the country's short code description
            final List<String> regions = mNumberParser.getRegionCodesForCountryCode(num.getCountryCode());
            // A null region list is treated as empty, so contains() is false and the number is not
            // a short code.
            if (!Collections.unmodifiableList((null == regions) ? new ArrayList<String>(0) : regions).contains(mCountryIso)) {
                mIsShortCode = false;
            }
            else {
                // The library's short number metadata for the country decides whether its
                // national number matches the country's short code description
                mIsShortCode = mShortInfo.isValidShortNumberForRegion(num, mCountryIso);
            }
            mAreaCode = Util.getAreaCodeForNumber(num);
            mIsTollFree = mNumberParser.getNumberType(num).equals(PhoneNumberUtil.PhoneNumberType.TOLL_FREE);
        }
        catch (final NumberParseException e) {
            Log.e(PhoneNumber.TAG, String.format("Error while parsing number %s", phone));
        }
        // If the number was parsed successfully and is not a short code,
        // we hash its E164 representation
        if ((null != num) && !mIsShortCode) {
            mNumber = Util.sha256(mNumberParser.format(num, PhoneNumberUtil.PhoneNumberFormat.E164));
        }
        else { // Otherwise we will hash the raw number
            mNumber = Util.sha256(phone);
        }
    }

    /**
     * Creates a PhoneNumber from the parcel.
     *
     * @param parcel
     */
    public PhoneNumber(final Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * @return the number id
     */
    public int getId() {
        return mId;
    }

    /**
     * @param id the id to set
     */
    public void setId(final int id) {
        mId = id;
    }

    /**
     * @return the area code
     */
    public String getAreaCode() {
        return mAreaCode;
    }

    /**
     * @param areaCode the areaCode to set
     */
    public void setAreaCode(final String areaCode) {
        mAreaCode = areaCode;
    }

    /**
     * Returns the ISO of the country this phone number was created in, or null if there was a problem parsing it
     *
     * @return the countryIso
     */
    public String getCountryIso() {
        return mCountryIso;
    }

    /**
     * @param countryIso the countryIso to set
     */
    public void setCountryIso(final String countryIso) {
        mCountryIso = countryIso;
    }

    /**
     * Returns the SHA-256 digest of the number's E164 representation if the number could be successfully parsed and
     * is not a short code, or the SHA-256 digest of the raw number otherwise
     *
     * @return the number
     */
    public String getNumber() {
        return mNumber;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(final String number) {
        mNumber = number;
    }

    /**
     * @return whether the number is marked as a short code or not
     */
    public boolean isShortCode() {
        return mIsShortCode;
    }

    /**
     * @param isShortCode whether the number is short code or not
     */
    public void setIsShortCode(final boolean isShortCode) {
        mIsShortCode = isShortCode;
    }

    /**
     * @return whether the number is marked as a toll free number or not
     */
    public boolean isTollFree() {
        return mIsTollFree;
    }

    /**
     * @param isTollFree whether the number is a toll free number or not
     */
    public void setIsTollFree(final boolean isTollFree) {
        mIsTollFree = isTollFree;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order must match readFromParcel() exactly. Reordering or adding a field on one
        // side only shifts every later value.
        parcel.writeInt(mId);
        parcel.writeString(mCountryIso);
        parcel.writeString(mAreaCode);
        parcel.writeString(mNumber);
        // Booleans travel as one byte, 1 or 0.
        parcel.writeByte((byte)(mIsShortCode ? 1 : 0));
        parcel.writeByte((byte)(mIsTollFree ? 1 : 0));
    }

    /**
     * Constructs the phone number object from a parcel
     *
     * @param parcel
     */
    private void readFromParcel(final Parcel parcel) {
        // Reads in the same order writeToParcel() writes.
        mId = parcel.readInt();
        mCountryIso = parcel.readString();
        mAreaCode = parcel.readString();
        mNumber = parcel.readString();
        // Any byte other than 1 reads back as false.
        mIsShortCode = ((parcel.readByte()) == 1) ? true : false;
        mIsTollFree = ((parcel.readByte()) == 1) ? true : false;
    }

    /**
     * @return the list of fields composing the phone number object
     */
    private List<String> getFields() {
        final List<String> fields = new ArrayList<String>();
        // Null strings are printed as the text "null", so toString() never has to handle a null
        // element.
        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mCountryIso [%s]", (null == mCountryIso) ? PhoneNumber.NULL : mCountryIso));
        fields.add(Log.format("mAreaCode [%s]", (null == mAreaCode) ? PhoneNumber.NULL : mAreaCode));
        fields.add(Log.format("mNumber [%s]", (null == mNumber) ? PhoneNumber.NULL : mNumber));
        fields.add(Log.format("mIsShortCode [%s]", String.valueOf(mIsShortCode)));
        fields.add(Log.format("mIsTollFree [%s]", String.valueOf(mIsTollFree)));
        return fields;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Fields are joined with "," in the order getFields() adds them.
        return StringUtil.join(getFields(), ",");
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final PhoneNumber that = (PhoneNumber)o;
        // mId is left out on purpose, so a stored row and a freshly built object with the same
        // values compare equal.
        if (mCountryIso != null ? !mCountryIso.equals(that.mCountryIso) : that.mCountryIso != null) {
            return false;
        }
        if (mAreaCode != null ? !mAreaCode.equals(that.mAreaCode) : that.mAreaCode != null) {
            return false;
        }
        if (mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) {
            return false;
        }
        if (mIsShortCode != that.mIsShortCode) {
            return false;
        }
        if (mIsTollFree != that.mIsTollFree) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only a subset of the fields equals() compares: mId and both flags are left out.
        // Objects that are equal still always get the same hash.
        int result = mCountryIso != null ? mCountryIso.hashCode() : 0;
        result = (31 * result) + (mAreaCode != null ? mAreaCode.hashCode() : 0);
        result = (31 * result) + (mNumber != null ? mNumber.hashCode() : 0);
        return result;
    }

}
