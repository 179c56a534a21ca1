/*
 * Parcelable survey event that carries one success flag between components, with subclasses adding
 * their own payload. The flag is written as a single byte, 1 for true and 0 for false.
 * SurveyFetchQuestionEvent calls the base writeToParcel before writing its own fields, so in its
 * parcels this byte comes first.
 */
package com.velnovel.android.da.client.common.survey.event;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyEvent implements Parcelable
{

    protected boolean success;

    public SurveyEvent()
    {

    }

    public SurveyEvent(Parcel source)
    {
        readFromParcel(source);
    }

    public final boolean getSuccess()
    {
        return success;
    }

    public final void setSuccess(boolean success)
    {
        this.success = success;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (success ? 1 : 0));
    }

    protected void readFromParcel(Parcel in)
    {
        // Any byte other than 1 reads back as false.
        success = in.readByte() == 1;
    }

    public static final Creator<SurveyEvent> CREATOR = new Creator<SurveyEvent>()
    {
        @Override
        public SurveyEvent createFromParcel(Parcel source)
        {
            return new SurveyEvent(source);
        }

        @Override
        public SurveyEvent[] newArray(int size)
        {
            return new SurveyEvent[size];
        }
    };

}
