/*
 * Combines the context, pending points, completed survey, check-in milestone and store item
 * operations into one interface. It adds per-token migration flags and a clearAll that takes a
 * Context.
 */
package com.velnovel.android.da.client.common.persistentStore.dao;

import android.content.Context;

/**
 * Top-level layer for all DB operations
 */
public interface CombinedStore extends PersistentContextStore, PendingPointsStore, CompletedSurveyStore,
        CheckInMilestoneStore, StoreItemStore
{

    // //////////////
    // MIGRATION FLAGS
    // //////////////
    public boolean markMigrated(Context context, String sqlMigrationToken);

    public boolean isMigrated(Context context, String sqlMigrationToken);

    // //////////////////////////////////////
    // MAINTENANCE
    // //////////////////////////////////////

    public void clearAll(Context context);
}
