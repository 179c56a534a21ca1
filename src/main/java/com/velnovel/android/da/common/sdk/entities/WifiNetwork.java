/*
 * Records a Wi-Fi network by bssid, ssid and a public flag. It is stored as a row in the
 * wifi_network table, where each bssid and ssid pair is unique, and passed as a Parcelable between
 * components. The database assigns the id, which stays 0 until the row is created. equals
 * therefore matches by id only when both sides have one and otherwise compares content.
 * isEquivalentForDatabaseMigration always compares content and ignores the id.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable (
        tableName = "wifi_network")
public class WifiNetwork implements Parcelable {

    @DatabaseField (
            columnName = "id",
            generatedId = true)
    private int                     mId;

    // Both columns share one uniqueIndexName, so the database rejects a second row with the same
    // bssid and ssid pair, while either value alone may repeat.
    @DatabaseField (
            columnName = "bssid",
            canBeNull = false,
            uniqueIndexName = "wifi_network_unique_index")
    private String                  mBssid;

    @DatabaseField (
            columnName = "ssid",
            canBeNull = false,
            uniqueIndexName = "wifi_network_unique_index")
    private String                  mSsid;

    @DatabaseField (
            columnName = "is_public")
    private boolean                 mIsPublic;

    public static final Parcelable.Creator<WifiNetwork> CREATOR = new Parcelable.Creator<WifiNetwork>() {

                                                                    @Override
                                                                    public WifiNetwork createFromParcel(
                                                                            final Parcel source) {
                                                                        return new WifiNetwork(
                                                                                source);
                                                                    }

                                                                    @Override
                                                                    public WifiNetwork[] newArray(
                                                                            final int size) {
                                                                        return new WifiNetwork[size];
                                                                    }
                                                                };

    // ORMLite needs this no-argument constructor to create rows reflectively.
    public WifiNetwork() {

    }

    public WifiNetwork(final Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public String getBssid() {
        return mBssid;
    }

    public void setBssid(final String bssid) {
        mBssid = bssid;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(final String ssid) {
        mSsid = ssid;
    }

    public boolean getIsPublic() {
        return mIsPublic;
    }

    public void setIsPublic(final boolean isPublic) {
        mIsPublic = isPublic;
    }

    // Unlike equals, this ignores the id even when both ids are set, and it compares strings
    // through StringUtil.equals. other must not be null.
    public boolean isEquivalentForDatabaseMigration(final WifiNetwork other) {
        // Compares the bssid, ssid and public flag, ignoring the Id
        return StringUtil.equals(mBssid, other.getBssid())
                && StringUtil.equals(mSsid, other.getSsid()) && mIsPublic == other.getIsPublic();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out,
            final int flags) {
        // Parcel writeString accepts null and readString returns it as null, so null names survive
        // the round trip; the order must match readFromParcel.
        out.writeInt(mId);
        out.writeString(mBssid);
        out.writeString(mSsid);
        out.writeByte((byte)(mIsPublic ? 1 : 0));
    }

    private void readFromParcel(final Parcel in) {
        mId = in.readInt();
        mBssid = in.readString();
        mSsid = in.readString();
        // Only a byte of 1 is read as true, mirroring the 1 or 0 written above.
        mIsPublic = (in.readByte() == 1);
    }

    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();

        fields.add(Log.format("mId [%d]", mId));
        fields.add(Log.format("mBssid [%s]", mBssid));
        fields.add(Log.format("mSsid [%s]", mSsid));
        fields.add(Log.format("mIsPublic [%s]", String.valueOf(mIsPublic)));

        return fields;
    }

    @Override
    public boolean equals(final Object o) {
        // The Ids are used to determine equality if they are non-zero
        // Otherwise compare content instead
        boolean equal = false;

        if (o != null && o instanceof WifiNetwork) {
            WifiNetwork other = (WifiNetwork)o;

            // Examples: ids 4 and 4 are equal even if the names differ; ids 4 and 0 fall back to
            // comparing bssid, ssid and the public flag, using this object's strings' equals.
            equal = (mId != 0 && other.getId() != 0) ?
                    mId == other.getId() :
                    mBssid.equals(other.getBssid()) && mSsid.equals(other.getSsid())
                            && mIsPublic == other.getIsPublic();
        }

        return equal;
    }

    // equals matches by id when both ids are non-zero and by content otherwise, so objects that
    // are equal may differ in id or in content. No field can feed the hash without breaking the
    // contract with equals.
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // Joins the id, bssid, ssid and public flag entries with commas, in the getFields order.
        return StringUtil.join(getFields(), ",");
    }
}
