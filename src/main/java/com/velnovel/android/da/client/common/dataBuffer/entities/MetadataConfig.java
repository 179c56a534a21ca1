/*
 * Holds two verification ints and a terms flag as public fields and moves them between Android
 * components in a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: two ints, then one byte for the boolean. CREATOR sends all
 * unmarshalling through that constructor, so the two methods must change together.
 */
package com.velnovel.android.da.client.common.dataBuffer.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class MetadataConfig implements Parcelable
{
    public int verificationCodeMedium;
    public int verificationSecurityId;
    public boolean touPreChecked;

    public MetadataConfig()
    {
        // Defaults are -1 for both ids and false for the flag.
        verificationCodeMedium = -1;
        verificationSecurityId = -1;
        touPreChecked = false;
    }

    public MetadataConfig( int verificationCodeMedium, int verificationSecurityId, boolean touPreChecked )
    {
        this.verificationCodeMedium = verificationCodeMedium;
        this.verificationSecurityId = verificationSecurityId;
        this.touPreChecked = touPreChecked;
    }

    public MetadataConfig( Parcel source )
    {
        verificationCodeMedium = source.readInt();
        verificationSecurityId = source.readInt();
        // The boolean is stored as one byte, and only the value 1 reads back as true, to match the
        // 1/0 written in writeToParcel.
        touPreChecked = source.readByte() == 1;
    }

    /**
     * Keep stops code shrinking from removing or renaming this setter, so it stays reachable by
     * name even when nothing references it directly.
     */
    @Keep
    public void setVerificationCodeMedium( int verificationCodeMedium )
    {
        this.verificationCodeMedium = verificationCodeMedium;
    }

    @Keep
    public void setVerificationSecurityId( int verificationSecurityId )
    {
        this.verificationSecurityId = verificationSecurityId;
    }

    @Keep
    public void setTouPreChecked( boolean touPreChecked )
    {
        this.touPreChecked = touPreChecked;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( verificationCodeMedium );
        dest.writeInt( verificationSecurityId );
        dest.writeByte( ( byte ) ( touPreChecked ? 1 : 0 ) );
    }

    public static final Parcelable.Creator<MetadataConfig> CREATOR = new Parcelable.Creator<MetadataConfig>()
    {
        @Override
        public MetadataConfig createFromParcel( Parcel source )
        {
            return new MetadataConfig( source );
        }

        @Override
        public MetadataConfig[] newArray( int size )
        {
            return new MetadataConfig[size];
        }
    };
}
