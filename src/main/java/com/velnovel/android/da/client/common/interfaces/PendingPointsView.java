/*
 * Extends DialogListener, so implementers also track dialogs, and adds a method taking a
 * PendingPoints list and one that clears pending points.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

import java.util.List;

public interface PendingPointsView extends DialogListener {
    void addPendingPoints(List<PendingPoints> pendingPoints);
    void clearPendingPoints();
}
