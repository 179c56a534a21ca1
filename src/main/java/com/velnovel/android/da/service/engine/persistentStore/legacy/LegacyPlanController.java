package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the non-obsolete rows of the legacy plans table into holders pairing a PlanConfig with its
 * UpgradeMapping.
 */
public final class LegacyPlanController extends LegacyBaseController
{
    private static final String LOG_TAG = StringUtil.left("LegacyPlanController", 23);

    /**
     * Load Plans from the DB
     *
     * @param database Database reference
     * @return List of plans
     */
    public static List<UpgradeMappingHolder> loadPlans(SQLiteDatabase database)
    {
        /* Define the return list */
        List<UpgradeMappingHolder> plans = new ArrayList<UpgradeMappingHolder>();

        /* Init the query */
        Cursor legacyCursor = null;
        // The SQL keeps only rows whose obsolete text is exactly 'false', and the loop check then
        // skips any row that parseBoolean reads as true. An exception here, including one from
        // buildUpgradeMapping, ends the load with the plans read so far.
        try
        {
            /* Get all non-obsolete plans */
            String sql = "SELECT * FROM plans WHERE obsolete = 'false'";

            /* Execute the query */
            legacyCursor = database.rawQuery(sql, null);

            /* If the cursor is valid, query succeeded */
            if (legacyCursor != null && legacyCursor.moveToFirst())
            {
                /* Build the column map */
                Map<String, Integer> columnFields = mapColumnIndexes(legacyCursor);

                /* Loop all Plans */
                do
                {
                    /* skip obsoletes */
                    if (Boolean.parseBoolean(legacyCursor.getString(columnFields.get("obsolete"))) == false)
                    {
                        /* Build the PlanConfig */
                        PlanConfig plan = buildPlanConfig(legacyCursor, columnFields);

                        /* Build the mapping */
                        UpgradeMapping upgradeMapping = buildUpgradeMapping(legacyCursor,
                                                                            columnFields,
                                                                            "plan_id",
                                                                            "plan_id",
                                                                            null);

                        // A row whose PlanConfig could not be built is skipped, and the mapping
                        // built for it is discarded.
                        if (plan != null)
                        {
                            /* Create the holder */
                            UpgradeMappingHolder planHolder = new UpgradeMappingHolder();
                            planHolder.value = plan;
                            planHolder.mapping = upgradeMapping;

                            /* Add to our List */
                            plans.add(planHolder);
                        }
                    }
                } while (legacyCursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            /* Log the exception */
            Log.e(LOG_TAG, e.toString());
        }
        finally
        {
            /* Close the cursor */
            if (legacyCursor != null)
                legacyCursor.close();
        }
        /* Return the Plans list */
        return plans;
    }

    /**
     * Builds a mobile application plan from its mapped columns
     *
     * @param cursor
     * @param columnFields
     * @return A PlanConfig object
     */
    static private PlanConfig buildPlanConfig(Cursor cursor, Map<String, Integer> columnFields)
    {
        /* Instantiate a new PlanConfig */
        PlanConfig plan = new PlanConfig();
        // Any exception while reading the row, such as a missing column or a null net_type, makes
        // this return null instead of a partly filled plan. A net_type of "mobile" in any case
        // gives Mobile, or Roaming when roam_allowed is true; any other value gives Wifi.
        try
        {
            /* Build the Mobile Subscriber */
            MobileSubscriber mobileSubscriber = new MobileSubscriber();

            /* Read the MobileNetwork */
            mobileSubscriber.setHomeNetwork(readMobileNetwork(cursor, columnFields, "sim_mcc", "sim_mnc"));

            final int subscriber_id = columnFields.get("subscriber_id");
            final int phone_number = columnFields.get("phone_number");
            if (!cursor.isNull(subscriber_id))
            {
                final String hashedIMSI = cursor.getString(subscriber_id);
                mobileSubscriber.setHashedIMSI(hashedIMSI);

                // A "-1" subscriber id is copied into the MD5 field as well; any other value
                // leaves the MD5 field unset.
                if (hashedIMSI.equals("-1"))
                {
                    mobileSubscriber.setMD5HashedIMSI("-1"); // same data in this case
                }
            }
            // A null phone number leaves the hashed phone number unset.
            if (!cursor.isNull(phone_number))
            {
                final String hashedPhoneNumber = cursor.getString(phone_number);
                mobileSubscriber.setHashedPhoneNumber(hashedPhoneNumber);
            }

            /* Set the MobileSubscriber */
            plan.setSubscriber(mobileSubscriber);

            /* Check the network_type field */
            String networkType = cursor.getString(columnFields.get("net_type"));

            /* check roaming */
            boolean roamAllowed = Boolean.parseBoolean(cursor.getString(columnFields.get("roam_allowed")));

            /* Get the network type from legacy */
            PlanModeTypeEnum planModeType = (networkType.compareToIgnoreCase("mobile") == 0)
                    ? (roamAllowed ? PlanModeTypeEnum.Roaming : PlanModeTypeEnum.Mobile)
                    : PlanModeTypeEnum.Wifi;

            /* set plan mode */
            plan.setPlanModeType(planModeType);

            /* Set limits and adjustment values */
            plan.setUsageLimit(cursor.getLong(columnFields.get("data_limit")));
            plan.setUsageLimitAdjustment(cursor.getLong(columnFields.get("offset")));

            /* Parse to date */
            plan.setUsageLimitAdjustmentDate(parseTimestamp(cursor.getString(columnFields.get("data_limit_used_date"))));

            /* set isConfigured field (inverse of system_added field) */
            plan.setIsConfigured(!Boolean.parseBoolean(cursor.getString(columnFields.get("system_added"))));

            /* set isReccurring */
            plan.setIsRecurring(cursor.getInt(columnFields.get("interval_type")) != -1);

            /* Set the interval type  -> derived from a combination of the old interval_type and interval_hours fields */
            int intervalValue = cursor.getInt(columnFields.get("interval_type"));
            int intervalHours = cursor.getInt(columnFields.get("interval_hours"));
            IntervalTypeEnum intervalType = IntervalTypeEnum.Unknown;

            // interval_type -1 marks the plan as not recurring above but still maps to Daily. Type
            // 4 depends on interval_hours: -1 means Monthly and anything else means Daily.
            // Unlisted values give Unknown.
            switch (intervalValue)
            {
            case 1:
                intervalType = IntervalTypeEnum.Hourly;
                break;
            case 2:
                intervalType = IntervalTypeEnum.Daily;
                break;
            case 3:
                intervalType = IntervalTypeEnum.Weekly;
                break;
            case 0:
                intervalType = IntervalTypeEnum.Monthly;
                break;
            case 4:
                // complex case
                intervalType = intervalHours == -1 ? IntervalTypeEnum.Monthly : IntervalTypeEnum.Daily;
                break;
            case -1:
                intervalType = IntervalTypeEnum.Daily;
                break;
            default:
                break;
            }

            /* Set interval type */
            plan.setIntervalType(intervalType);

            /* now set interval count based on the old value, based on the interval type */
            switch (intervalValue)
            {
            // This switch must keep the same cases as the one above. The count is interval_hours
            // divided down to the chosen unit with integer division. For example, type 3 with 336
            // hours gives 2, type 2 with 36 hours gives 1, and -23 to 23 hours give 0 for the
            // daily cases. Monthly and unlisted types always get 1.
            case 1:
                intervalValue = intervalHours;
                break;
            case 2:
                intervalValue = intervalHours / 24;
                break;
            case 3:
                intervalValue = intervalHours / (24 * 7);
                break;
            case 0:
                intervalValue = 1;
                break;
            case 4:
                intervalValue = intervalHours == -1 ? 1 : intervalHours / 24;
                break;
            case -1:
                intervalValue = intervalHours / 24;
                break;
            default:
                intervalValue = 1;
            }

            /* Set initial interval count */
            plan.setIntervalCount(intervalValue);

            /* parse start date */
            plan.setStartDate(parseTimestamp(cursor.getString(columnFields.get("start_date"))));

            /* No older usage categories supported */
            plan.setUsageCategory(UsageCategoryEnum.Data);

            /* roaming */
            plan.setIsRoaming(Boolean.parseBoolean(cursor.getString(columnFields.get("roam_allowed"))));

        }
        catch (Exception e)
        {
            /* Something went wrong, don't use this plan ! We can't trust it ... */
            plan = null;
        }

        // Null tells loadPlans to drop this row.
        return plan;
    }
}
