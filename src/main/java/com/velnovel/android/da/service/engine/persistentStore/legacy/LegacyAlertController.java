/*
 * Reads the alert rules stored for one plan mode and subscriber in the legacy
 * plan_mode_rules_table and turns each row into an AlertRule tied to the given PlanConfig. Column
 * positions come from mapColumnIndexes in LegacyBaseController, and each rule's name and plan
 * alignment are derived from its legacy rule_id through AlarmUtil.
 */
package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.utilities.AlarmUtil;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the {@link LegacyBaseController} base class to process alert rules from the legacy store
 *
 */
public final class LegacyAlertController extends LegacyBaseController {
	// CONSTANTS \\
	private static final String logTag = StringUtil.left("LegacyAlertController", 23);

	// PUBLIC STATIC METHODS \\
	/**
	 * Load alert rules from the legacy plan_mode_rules_table based on the given plan configuration
	 * @param db
	 * The legacy database
	 * @param planConfig
	 * The current plan configuration
	 * @return
	 * A list of alert rules
	 */
	public static List<AlertRule> loadAlertRules(SQLiteDatabase db, PlanConfig planConfig) {
		// The method returns whatever rules it built before a failure. An exception is logged, not
		// thrown, so an error partway through the loop yields a partial list, and a query with no
		// matching rows yields an empty one.
		Cursor cursor = null;
		List<AlertRule> alertRules = new ArrayList<AlertRule>();

		try {
			int legacyPlanModeCode;
			// The plan mode selects the legacy plan_id: Wifi maps to 5, Roaming maps to 3, and
			// every other mode maps to 1.
			switch (planConfig.getPlanModeType()) {
			case Wifi:
				legacyPlanModeCode = 5;
				break;
			case Roaming:
				legacyPlanModeCode = 3;
				break;
			default:
				legacyPlanModeCode = 1;
			}

			// Rows are narrowed to this plan's subscriber by comparing subscriber_id with the
			// subscriber's hashed IMSI.
			cursor = db.rawQuery(English.format(
				"SELECT * FROM plan_mode_rules_table WHERE plan_id = %d AND subscriber_id = '%s'", 
				legacyPlanModeCode, 
				planConfig.getSubscriber().getHashedIMSI()), 
				null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				Map<String, Integer> columnIndexes = mapColumnIndexes(cursor);

				do {
					AlertRule alertRule = new AlertRule();
					alertRule.setId(cursor.getInt(columnIndexes.get("_id")));
					alertRule.setRuleName(AlarmUtil.convertLegacyAlarmName(
						planConfig, 
						cursor.getString(columnIndexes.get("rule_id")
					)));
					alertRule.setPlanConfig(planConfig);
					// Boolean.parseBoolean is true only for the text "true" in any letter case, so
					// a stored "1" or a null reads as false; disable_data below follows the same
					// rule.
					alertRule.setEnabled(Boolean.parseBoolean(cursor.getString(columnIndexes.get("enabled"))));
					alertRule.setThreshold(cursor.getLong(columnIndexes.get("threshold")));
					alertRule.setDisableData(Boolean.parseBoolean(cursor.getString(columnIndexes.get("disable_data"))));
					alertRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
					alertRule.setIsAlignedToPlan(AlarmUtil.deriveAlignmentFromLegacyAlarmName(cursor.getString(columnIndexes.get("rule_id"))));

					IntervalTypeEnum alertRuleIntervalType;
					// Legacy interval 1 means daily; 2 and any other value fall back to monthly.
					switch (cursor.getInt(columnIndexes.get("interval"))) {
					case 1:
						alertRuleIntervalType = IntervalTypeEnum.Daily;
						break;
					case 2:
						alertRuleIntervalType = IntervalTypeEnum.Monthly;
						break;
					default:
						alertRuleIntervalType = IntervalTypeEnum.Monthly;
					}

					switch (alertRuleIntervalType) {
					// A monthly rule takes both its interval type and its count from the plan, so
					// it repeats on the plan's own cycle, while a daily rule is fixed at one day.
					case Monthly:
						alertRule.setIntervalType(planConfig.getIntervalType());
						alertRule.setInterval(planConfig.getIntervalCount());
						break;
					case Daily:
						alertRule.setInterval(1);
						alertRule.setIntervalType(IntervalTypeEnum.Daily);
						break;
					}

					alertRules.add(alertRule);
				} while (cursor.moveToNext());
			}
		} catch (Exception exp) {
			Log.e(logTag, exp.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return alertRules;
	}
}
