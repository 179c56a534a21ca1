package com.velnovel.android.da.service.engine.telephony;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

/**
 * SmsColumns implementation which will interpret ContentProvider columns for Kitkat and later Android devices
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class ModernSmsColumns implements SmsColumns
{
    @Override
    public final String getTypeColumn()
    {
        return Telephony.Sms.TYPE;
    }

    @Override
    public final String getDateColumn()
    {
        return Telephony.Sms.DATE;
    }

    @Override
    public final String getDateSentColumn()
    {
        return Telephony.Sms.DATE_SENT;
    }

    @Override
    public final String getAddressColumn()
    {
        return Telephony.Sms.ADDRESS;
    }

    @Override
    public final String getBodyColumn()
    {
        return Telephony.Sms.BODY;
    }

    @Override
    public final String getIdColumn()
    {
        return Telephony.Sms._ID;
    }

    @Override
    public final Uri getUri()
    {
        return Telephony.Sms.CONTENT_URI;
    }
}
