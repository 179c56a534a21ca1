/*
 * Carries a captcha answer and token as the result of a data buffer operation, writing both
 * strings after the base class's success byte. The Parcel constructor goes through readFromParcel,
 * which first lets the base class read that byte and then reads the strings in write order.
 */
package com.velnovel.android.da.client.common.dataBuffer.event;

import android.os.Parcel;
import android.os.Parcelable;

public class DataBufferCaptchaEvent extends DataBufferEvent implements Parcelable
{
    /**
     * Captcha answer
     */
    public String captchaAnswer;

    /**
     * Captcha token
     */
    public String captchaToken;

    public DataBufferCaptchaEvent()
    {
        // no op
    }

    public DataBufferCaptchaEvent( Parcel source )
    {
        readFromParcel( source );
    }

    /**
     * Order matters: the base success byte comes first, then the answer, then the token, and
     * readFromParcel must read them back in the same order.
     */
    public void writeToParcel( Parcel dest, int flags )
    {
        super.writeToParcel( dest, flags );
        dest.writeString( captchaAnswer );
        dest.writeString( captchaToken );
    }

    @Override
    protected void readFromParcel( Parcel source )
    {
        super.readFromParcel( source );
        captchaAnswer = source.readString();
        captchaToken = source.readString();
    }

    public static final Parcelable.Creator<DataBufferCaptchaEvent> CREATOR = new Parcelable.Creator<DataBufferCaptchaEvent>()
    {
        public DataBufferCaptchaEvent createFromParcel( Parcel source )
        {
            return new DataBufferCaptchaEvent( source );
        }

        public DataBufferCaptchaEvent[] newArray( int size )
        {
            return new DataBufferCaptchaEvent[size];
        }
    };
}
