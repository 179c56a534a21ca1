package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tasks that the debug automation command (sub task extra "taskId[,argument]") can fire. The
 * debug arguments are kept on the constant itself, so the last command's argument stays until the
 * next one sets it. Parcels carry only the ordinal.
 */
public enum AutomationTaskEnum implements Parcelable
{
    BuildConfiguration(1),
    AppsFlyer(2),
    Leanplum(3),
    Network(4),
    TosNotificationInterval(5),
    GenerateDebugData(6),
    CreateInstallationEvent(7),
    SetPlanStartHour(8),
    ClickPlanOfType(9),
    DecrementHour(10),
    IncrementHour(11);

    private final int mTaskId;

    private int mDebugIntArgument;

    private String mDebugStringArgument;

    private AutomationTaskEnum(int taskId)
    {
        mTaskId = taskId;
    }

    /**
     * Returns the task with the given id, or null when no task has it.
     */
    public static AutomationTaskEnum fromTaskId(int taskId)
    {
        AutomationTaskEnum result = null;
        for (AutomationTaskEnum task : values())
        {
            if (task.mTaskId == taskId)
            {
                result = task;
                break;
            }
        }
        return result;
    }

    public final int getDebugIntArgument()
    {
        return mDebugIntArgument;
    }

    public final void setDebugIntArgument(int debugIntArgument)
    {
        mDebugIntArgument = debugIntArgument;
    }

    public final String getDebugStringArgument()
    {
        return mDebugStringArgument;
    }

    public final void setDebugStringArgument(String debugStringArgument)
    {
        mDebugStringArgument = debugStringArgument;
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

    public static final Creator<AutomationTaskEnum> CREATOR = new Creator<AutomationTaskEnum>()
    {
        @Override
        public AutomationTaskEnum createFromParcel(Parcel source)
        {
            return AutomationTaskEnum.values()[source.readInt()];
        }

        @Override
        public AutomationTaskEnum[] newArray(int size)
        {
            return new AutomationTaskEnum[size];
        }
    };
}
