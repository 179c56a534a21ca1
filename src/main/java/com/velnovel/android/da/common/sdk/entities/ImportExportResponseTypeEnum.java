package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which operation an ImportExportResponse reports. Parcelled by ordinal.
 */
public enum ImportExportResponseTypeEnum implements Parcelable
{
    Import;

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Creator<ImportExportResponseTypeEnum> CREATOR = new Creator<ImportExportResponseTypeEnum>()
    {
        @Override
        public ImportExportResponseTypeEnum createFromParcel(Parcel source)
        {
            return ImportExportResponseTypeEnum.values()[source.readInt()];
        }

        @Override
        public ImportExportResponseTypeEnum[] newArray(int size)
        {
            return new ImportExportResponseTypeEnum[size];
        }
    };
}
