package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result of a database import or export: the operation, whether it succeeded and the
 * file path it used.
 */
public class ImportExportResponse implements Parcelable
{
    private ImportExportResponseTypeEnum mType;
    private boolean mResult;
    private String mPath;

    public ImportExportResponse()
    {
    }

    public ImportExportResponse(Parcel in)
    {
        readFromParcel(in);
    }

    public void setType(ImportExportResponseTypeEnum type)
    {
        mType = type;
    }

    public void setResult(boolean result)
    {
        mResult = result;
    }

    public void setPath(String path)
    {
        mPath = path;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mType, 0);
        dest.writeByte((byte) (mResult ? 1 : 0));
        dest.writeString(mPath);
    }

    private void readFromParcel(Parcel in)
    {
        mType = in.readParcelable(ImportExportResponseTypeEnum.class.getClassLoader());
        mResult = in.readByte() == 1;
        mPath = in.readString();
    }

    public static final Parcelable.Creator<ImportExportResponse> CREATOR = new Parcelable.Creator<ImportExportResponse>()
    {
        @Override
        public ImportExportResponse createFromParcel(Parcel in)
        {
            return new ImportExportResponse(in);
        }

        @Override
        public ImportExportResponse[] newArray(int size)
        {
            return new ImportExportResponse[size];
        }
    };
}
