package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

/**
 * Base object for the results of <code>DataBuffer</code> operations.
 *
 */
public abstract class DataBufferEvent implements Parcelable
{
    /**
     * Whether or not the operation was successful.
     */
    protected boolean successful;

    /**
     * The server response code of the operation; not parcelled.
     */
    protected ServerResponseCodeEnum responseCode;

    /**
     * @return true if the operation was successful, false otherwise
     */
    public final boolean isSuccessful()
    {
        return successful;
    }

    /**
     * Sets whether or not the operation completed successfully.
     *
     * @param success true if successful, false otherwise
     */
    public final void setSuccessful( boolean success )
    {
        successful = success;
    }

    public final String getResponseCodeName()
    {
        // setResponseCode must be called first. The code is not parcelled, so on an unparcelled
        // event it is null and this throws NullPointerException.
        return responseCode.name();
    }

    public final void setResponseCode( ServerResponseCodeEnum code )
    {
        responseCode = code;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Subclasses call this first in writeToParcel and call super.readFromParcel first in
        // readFromParcel, so the success byte always leads the parcel.
        dest.writeByte( ( byte ) ( successful ? 1 : 0 ) );
    }

    protected void readFromParcel( Parcel source )
    {
        successful = source.readByte() == 1;
    }
}
