package com.velnovel.android.da.service.engine.telephony;

import android.net.Uri;

/**
 * Column names and content URI of the platform's SMS provider
 */
public interface SmsColumns
{
    String getTypeColumn();

    String getDateColumn();

    String getDateSentColumn();

    String getAddressColumn();

    String getBodyColumn();

    String getIdColumn();

    Uri getUri();
}
