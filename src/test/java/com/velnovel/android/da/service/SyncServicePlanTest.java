package com.velnovel.android.da.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncServicePlanTest {
    private EngineHost host;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aPlanSetWithUpdatePlanIsReadBackAsTheActivePlan() throws Exception {
        PlanConfig plan = host.sync.fetchActivePlan();
        assertEquals(PlanModeTypeEnum.Mobile, plan.getPlanModeType());
        assertFalse(plan.getIsConfigured());

        plan.setIsConfigured(true);
        plan.setUsageLimit(3L << 30);
        plan.setIntervalType(IntervalTypeEnum.Weekly);
        plan.setIntervalCount(2);
        plan.setStartDate(new Date(1700000000000L));
        plan.setIsRollover(true);
        plan.setCost(42.5f);
        assertTrue(host.sync.updatePlan(plan));

        assertTrue(plan.isStateEqual(host.sync.fetchActivePlan()));
        List<PlanConfig> plans = host.sync.fetchAllPlans();
        assertEquals(4, plans.size());
        for (PlanConfig stored : plans)
            assertEquals(stored.getId() == plan.getId(), plan.isStateEqual(stored));
    }

    @Test
    public void wifiPlansTakeTheMobilePlansCycleWhenAlignedToItAndTheCalendarMonthOtherwise() throws Exception {
        PlanConfig mobile = host.sync.fetchActivePlan();
        mobile.setIsConfigured(true);
        mobile.setIntervalType(IntervalTypeEnum.Weekly);
        mobile.setIntervalCount(2);
        mobile.setStartDate(new Date(1700000000000L));
        assertTrue(host.sync.updatePlan(mobile));

        assertTrue(host.sync.updatePreference("wifi_alignment", "mobile"));
        List<PlanConfig> wifi = host.sync.fetchPlanByType(PlanModeTypeEnum.Wifi);
        assertEquals(2, wifi.size());
        for (PlanConfig plan : wifi) {
            assertEquals(IntervalTypeEnum.Weekly, plan.getIntervalType());
            assertEquals(2, plan.getIntervalCount());
            assertEquals(mobile.getStartDate(), plan.getStartDate());
        }

        assertTrue(host.sync.updatePreference("wifi_alignment", "calendar"));
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1, 0, 0, 0);
        monthStart.set(Calendar.MILLISECOND, 0);
        for (PlanConfig plan : host.sync.fetchPlanByType(PlanModeTypeEnum.Wifi)) {
            assertEquals(IntervalTypeEnum.Monthly, plan.getIntervalType());
            assertEquals(1, plan.getIntervalCount());
            assertEquals(monthStart.getTime(), plan.getStartDate());
        }
    }
}
