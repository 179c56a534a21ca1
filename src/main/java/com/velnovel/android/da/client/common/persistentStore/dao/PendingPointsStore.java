/*
 * Declares storage for PendingPoints: save one, fetch or count the entries filtered by a type
 * string, delete a given entry, and clear all of them.
 */
package com.velnovel.android.da.client.common.persistentStore.dao;

import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

import java.util.List;

/**
 * Pending points data objects
 */
public interface PendingPointsStore
{

    // ////////////////
    // Pending Points
    public boolean savePendingPoints(PendingPoints pendingPoints);

    public List<PendingPoints> getPendingPoints(String type);

    public int countPendingPoints(String type);

    public void deletePendingPoints(PendingPoints pendingPoints);

    public void clearPendingPoints();
}
