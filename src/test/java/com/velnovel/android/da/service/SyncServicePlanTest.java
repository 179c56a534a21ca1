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
}
