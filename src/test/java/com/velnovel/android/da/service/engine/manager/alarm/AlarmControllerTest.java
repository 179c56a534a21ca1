package com.velnovel.android.da.service.engine.manager.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.telephony.TelephonyManager;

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
    private AlertRule rule;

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
        passRule(false);

        List<TriggeredAlert> alerts = fetchAlerts();
        assertEquals(1, alerts.size());
        TriggeredAlert alert = alerts.get(0);
        assertEquals("Over 100 MB", alert.getAlertRule().getRuleName());
        assertFalse(alert.getAcknowledged());
        assertTrue(alertNotification().extras.getString(Notification.EXTRA_TEXT).startsWith("Mobile usage has passed "));

        assertTrue(host.sync.updateTriggeredAlert(alert));
        EngineHost.idle(AlarmController.getInstance(), NotificationManager.getInstance());

        assertTrue(fetchAlerts().isEmpty());
        assertTrue(PersistentStoreManager.getInstance().fetchAllUnacknowledgedTriggeredAlerts().isEmpty());
        assertNull(alertNotification());
    }

    @Test
    public void removingARuleTakesItsTriggeredAlertAndNotificationWithIt() throws Exception {
        passRule(false);
        assertEquals(1, fetchAlerts().size());

        assertTrue(host.sync.removeAlertRuleFromPlan(rule));
        EngineHost.idle(AlarmController.getInstance(), NotificationManager.getInstance());

        assertTrue(fetchAlerts().isEmpty());
        assertNull(alertNotification());
    }

    @Test
    public void aRuleThatDisablesDataSwitchesMobileDataOffWhenItTriggers() throws Exception {
        TelephonyManager telephony = (TelephonyManager) host.service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataEnabled(true);

        passRule(true);

        assertEquals(1, fetchAlerts().size());
        assertFalse(telephony.isDataEnabled());
    }

    /** A rule of 100 MB on the configured mobile plan, 150 MB of usage stored, and the alerts checked. */
    private void passRule(boolean disableData) throws Exception {
        PlanConfig plan = host.sync.fetchActivePlan();
        plan.setIsConfigured(true);
        plan.setUsageLimit(1024 * MB);
        assertTrue(host.sync.updatePlan(plan));
        rule = new AlertRule();
        rule.setPlanConfig(plan);
        rule.setRuleName("Over 100 MB");
        rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
        rule.setThreshold(100 * MB);
        rule.setIntervalType(plan.getIntervalType());
        rule.setInterval(plan.getIntervalCount());
        rule.setIsAlignedToPlan(true);
        rule.setEnabled(true);
        rule.setDisableData(disableData);
        assertTrue(host.sync.addAlertRuleToPlan(rule));
        host.sync.acceptTermsOfService(true);
        EngineHost.recordUsage(plan, EngineHost.appVersion(10100, "com.example.video"), 150 * MB, new Date());
        // The plan and rule change notices clear the rule's alerts; they are let through first.
        EngineHost.idle(AlarmController.getInstance());

        host.sync.forceUpdateWidgets();
        EngineHost.idle(AlarmController.getInstance(), NotificationManager.getInstance());
        rule = host.sync.fetchAlertRuleForPlanByName(plan, "Over 100 MB", false);
    }

    private List<TriggeredAlert> fetchAlerts() throws Exception {
        ICallback.Stub callback = EngineHost.callback();
        host.async.fetchAllTriggeredAlerts(EngineHost.remote(callback));
        @SuppressWarnings("unchecked")
        ArgumentCaptor<List<TriggeredAlert>> alerts = ArgumentCaptor.forClass(List.class);
        verify(callback).onFetchedAllTriggeredAlerts(alerts.capture());
        return alerts.getValue();
    }

    private Notification alertNotification() {
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                host.service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(notifications).getAllNotifications())
            if ("Usage alert".equals(posted.extras.getString(Notification.EXTRA_TITLE))) return posted;
        return null;
    }
}
