package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a server request. Parcelled by ordinal.
 */
public enum ServerResponseCodeEnum implements Parcelable
{
    Ok,
    Unknown,
    NotFound,
    BadRequest,
    Gone,
    PendingServerResponse,
    DataIsRoamingOnly,
    Forbidden;

    /**
     * Maps an HTTP status code: any 2xx is Ok, 400, 403, 404 and 410 have their own constant, and
     * every other code is Unknown.
     */
    public static ServerResponseCodeEnum fromCode(int code)
    {
        ServerResponseCodeEnum result;
        if (code >= 200 && code < 300)
        {
            result = Ok;
        }
        else
        {
            switch (code)
            {
                case 400:
                    result = BadRequest;
                    break;
                case 403:
                    result = Forbidden;
                    break;
                case 404:
                    result = NotFound;
                    break;
                case 410:
                    result = Gone;
                    break;
                default:
                    result = Unknown;
                    break;
            }
        }
        return result;
    }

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

    public static final Creator<ServerResponseCodeEnum> CREATOR = new Creator<ServerResponseCodeEnum>()
    {
        @Override
        public ServerResponseCodeEnum createFromParcel(Parcel source)
        {
            return ServerResponseCodeEnum.values()[source.readInt()];
        }

        @Override
        public ServerResponseCodeEnum[] newArray(int size)
        {
            return new ServerResponseCodeEnum[size];
        }
    };
}
