package com.velnovel.android.da.service.engine.persistentStore;

import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

/**
 * Callbacks for persistent store changes. onRecordDeleted gets only the id of the deleted record.
 */
public interface StoreListener {
	void onAlertRuleChanged2(IAlertRule rule);
    void onTriggeredAlertChanged2(ITriggeredAlert alert);
    void onPlanConfigChanged2(IPlanConfig config);
    void onRecordDeleted(int id);
    void onDataReset();
}
