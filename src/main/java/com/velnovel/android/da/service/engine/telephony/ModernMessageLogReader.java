package com.velnovel.android.da.service.engine.telephony;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

/**
 * MessageLogReader implementation which will interpret ContentProvider columns for Kitkat and later Android devices
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class ModernMessageLogReader implements MessageLogReader
{
    @Override
    public final String getTypeColumn()
    {
        return Telephony.Mms.MESSAGE_BOX;
    }

    @Override
    public final String getDateColumn()
    {
        return Telephony.Mms.DATE;
    }

    @Override
    public final String getDateSentColumn()
    {
        return Telephony.Mms.DATE_SENT;
    }

    @Override
    public final String getAddressColumn()
    {
        return Telephony.Mms.Addr.ADDRESS;
    }

    @Override
    public final String getIdColumn()
    {
        return Telephony.Mms._ID;
    }

    @Override
    public final Uri getUri()
    {
        return Telephony.Mms.CONTENT_URI;
    }
}
