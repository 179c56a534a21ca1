package com.velnovel.android.da.service.engine.telephony;

import android.net.Uri;

/**
 * SmsColumns implementation which will interpret ContentProvider columns for older (pre-Kitkat) Android devices
 */
public final class LegacySmsColumns implements SmsColumns
{
    @Override
    public final String getTypeColumn()
    {
        return "type";
    }

    @Override
    public final String getDateColumn()
    {
        return "date";
    }

    @Override
    public final String getDateSentColumn()
    {
        return "date_sent";
    }

    @Override
    public final String getAddressColumn()
    {
        return "address";
    }

    @Override
    public final String getBodyColumn()
    {
        return "body";
    }

    @Override
    public final String getIdColumn()
    {
        return "_id";
    }

    @Override
    public final Uri getUri()
    {
        return smsUri;
    }


    /**
     * Parsed once when the class loads; getUri returns this same instance on every call.
     */
    private static final Uri smsUri = Uri.parse("content://sms");
}
