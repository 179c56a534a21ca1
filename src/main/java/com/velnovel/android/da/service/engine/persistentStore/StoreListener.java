package com.velnovel.android.da.service.engine.persistentStore;

import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

/**
 * Callbacks for persistent store changes. onPersistentStoreMigrationProgress gets the migration
 * progress as a percentage.
 */
public interface StoreListener {
	void onAlertRuleChanged2(IAlertRule rule);
    void onTriggeredAlertChanged2(ITriggeredAlert alert);
    void onPlanConfigChanged2(IPlanConfig config);
    void onPersistentStoreMigrationProgress(int percent);
    void onDataReset();
}
