package com.velnovel.android.da.service.engine.telephony;

import android.net.Uri;

/**
 * MessageLogReader implementation which will interpret ContentProvider columns for older (pre-Kitkat) Android devices
 */
public final class LegacyMessageLogReader implements MessageLogReader
{
    @Override
    public final String getTypeColumn()
    {
        return "msg_box";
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
    public final String getIdColumn()
    {
        return "_id";
    }

    @Override
    public final Uri getUri()
    {
        return mmsUri;
    }

    private static final Uri mmsUri = Uri.parse("content://mms");
}
