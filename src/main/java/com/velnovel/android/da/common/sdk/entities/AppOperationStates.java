package com.velnovel.android.da.common.sdk.entities;

import android.app.AppOpsManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumMap;
import java.util.Map;

/**
 * The granted state of each app op the app uses, as read at one moment. An op that was never set
 * has no state (getOpState returns null).
 */
public class AppOperationStates implements Parcelable
{
    /**
     * Granted or not. The code is the app ops mode that means the state.
     */
    public enum Mode
    {
        Granted(AppOpsManager.MODE_ALLOWED),
        NotGranted(AppOpsManager.MODE_IGNORED);

        private final int mCode;

        private Mode(int code)
        {
            mCode = code;
        }

        public final int getCode()
        {
            return mCode;
        }
    }

    private final Map<AppOpEnum, Mode> mOpStates = new EnumMap<AppOpEnum, Mode>(AppOpEnum.class);

    public AppOperationStates()
    {
    }

    public AppOperationStates(Parcel in)
    {
        readFromParcel(in);
    }

    public Mode getOpState(AppOpEnum appOp)
    {
        return mOpStates.get(appOp);
    }

    public void setOpState(AppOpEnum appOp, Mode mode)
    {
        mOpStates.put(appOp, mode);
    }

    /**
     * Takes an app ops mode: only the Granted code counts as granted, any other mode (ignored,
     * errored, default) as not granted.
     */
    public void setOpState(AppOpEnum appOp, int modeCode)
    {
        setOpState(appOp, modeCode == Mode.Granted.getCode() ? Mode.Granted : Mode.NotGranted);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Written as the entry count, then each op's ordinal followed by its mode's ordinal, in the
     * order readFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mOpStates.size());
        for (Map.Entry<AppOpEnum, Mode> entry : mOpStates.entrySet())
        {
            dest.writeInt(entry.getKey().ordinal());
            dest.writeInt(entry.getValue().ordinal());
        }
    }

    private void readFromParcel(Parcel in)
    {
        mOpStates.clear();
        int size = in.readInt();
        for (int i = 0; i < size; i++)
        {
            AppOpEnum appOp = AppOpEnum.values()[in.readInt()];
            mOpStates.put(appOp, Mode.values()[in.readInt()]);
        }
    }

    public static final Parcelable.Creator<AppOperationStates> CREATOR = new Parcelable.Creator<AppOperationStates>()
    {
        @Override
        public AppOperationStates createFromParcel(Parcel in)
        {
            return new AppOperationStates(in);
        }

        @Override
        public AppOperationStates[] newArray(int size)
        {
            return new AppOperationStates[size];
        }
    };
}
