package com.velnovel.android.da.service.engine.manager.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {
    private static final long MB = 1L << 20;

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
    public void usagePastARulesThresholdRaisesATriggeredAlertAndANotificationUntilAcknowledged() throws Exception {
        PlanConfig plan = host.sync.fetchActivePlan();
        plan.setIsConfigured(true);
        plan.setUsageLimit(1024 * MB);
        assertTrue(host.sync.updatePlan(plan));
        AlertRule rule = new AlertRule();
        rule.setPlanConfig(plan);
        rule.setRuleName("Over 100 MB");
        rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
        rule.setThreshold(100 * MB);
        rule.setIntervalType(plan.getIntervalType());
        rule.setInterval(plan.getIntervalCount());
        rule.setIsAlignedToPlan(true);
        rule.setEnabled(true);
        assertTrue(host.sync.addAlertRuleToPlan(rule));
        host.sync.acceptTermsOfService(true);
        EngineHost.recordUsage(plan, EngineHost.appVersion(10100, "com.example.video"), 150 * MB, new Date());

        host.sync.forceUpdateWidgets();
        EngineHost.idle(AlarmController.getInstance(), NotificationManager.getInstance());

        List<TriggeredAlert> alerts = fetchAlerts();
        assertEquals(1, alerts.size());
        TriggeredAlert alert = alerts.get(0);
        assertEquals("Over 100 MB", alert.getAlertRule().getRuleName());
        assertFalse(alert.getAcknowledged());
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                host.service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if ("Usage alert".equals(n.extras.getString(Notification.EXTRA_TITLE))) posted = n;
        assertTrue(posted.extras.getString(Notification.EXTRA_TEXT).startsWith("Mobile usage has passed "));

        assertTrue(host.sync.updateTriggeredAlert(alert));
        EngineHost.idle(AlarmController.getInstance(), NotificationManager.getInstance());

        assertTrue(fetchAlerts().isEmpty());
        assertTrue(PersistentStoreManager.getInstance().fetchAllUnacknowledgedTriggeredAlerts().isEmpty());
        for (Notification n : shadowOf(notifications).getAllNotifications())
            assertFalse("Usage alert".equals(n.extras.getString(Notification.EXTRA_TITLE)));
    }

    private List<TriggeredAlert> fetchAlerts() throws Exception {
        ICallback.Stub callback = EngineHost.callback();
        host.async.fetchAllTriggeredAlerts(EngineHost.remote(callback));
        @SuppressWarnings("unchecked")
        ArgumentCaptor<List<TriggeredAlert>> alerts = ArgumentCaptor.forClass(List.class);
        verify(callback).onFetchedAllTriggeredAlerts(alerts.capture());
        return alerts.getValue();
    }
}
