package com.velnovel.android.da.service.engine.persistentStore.entities;

/**
 * Life cycle of a stored check-in. Stored by name in reporter_check_in.status.
 */
public enum CheckInStatusEnum
{
    Pending,
    Sending,
    Sent
}
