package com.velnovel.android.da.service.engine.telephony;

import android.net.Uri;

/**
 * Column names and content URI of the platform's MMS provider. Dates are in seconds; the type
 * column holds the message box (1 = inbox, 2 = sent); the address column is read from the
 * message's addr table.
 */
public interface MessageLogReader
{
    String getTypeColumn();

    String getDateColumn();

    String getDateSentColumn();

    String getAddressColumn();

    String getIdColumn();

    Uri getUri();
}
