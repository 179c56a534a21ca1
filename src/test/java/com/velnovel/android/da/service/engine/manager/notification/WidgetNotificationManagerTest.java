package com.velnovel.android.da.service.engine.manager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.widget.WidgetPlans;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetNotificationManagerTest {
    private static final long MB = 1L << 20;

    private EngineHost host;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
        PlanConfig plan = host.sync.fetchActivePlan();
        plan.setIsConfigured(true);
        plan.setUsageLimit(100 * MB);
        assertTrue(host.sync.updatePlan(plan));
        host.sync.acceptTermsOfService(true);
        EngineHost.recordUsage(plan, EngineHost.appVersion(10100, "com.example.video"), 400 * MB, new Date());
        EngineHost.idle(NotificationManager.getInstance());
        // The store adds a new row to its cached totals later, from a background task; a total
        // cached in between counts the row twice, so the tests start from the stored rows.
        PersistentStoreManager.getInstance().getHelper().clearCaches();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void thePersistentNotificationShowsThePlansUsage() throws Exception {
        host.sync.forceUpdateWidgets();
        EngineHost.idle(AlarmController.getInstance(), NotificationManager.getInstance());

        android.app.NotificationManager notifications = (android.app.NotificationManager)
                host.service.getSystemService(Context.NOTIFICATION_SERVICE);
        View views = shadowOf(notifications).getNotification(100).contentView
                .apply(host.service, new FrameLayout(host.service));
        ProgressBar overage = views.findViewById(R.id.progress_bar_overage_mobile);
        assertEquals(View.VISIBLE, overage.getVisibility());
        assertEquals(25, overage.getProgress());
        assertTrue(((TextView) views.findViewById(R.id.mobile_text_days_left)).getText().length() > 0);
    }

    @Test
    public void anAddedWidgetIsDrawnWithThePlansUsage() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(host.service);
        int widgetId = shadowOf(widgets).createWidget(WidgetPlans.class, R.layout.widget_plans);
        WidgetConfig config = new WidgetConfig();
        config.setId(widgetId);
        config.setType(1);
        assertTrue(host.sync.addWidgetConfig(config));
        EngineHost.idle(NotificationManager.getInstance());

        View views = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("Plan limit exceeded", ((TextView) views.findViewById(R.id.text_header)).getText().toString());
        ProgressBar overage = views.findViewById(R.id.progress_bar_overage);
        assertEquals(View.VISIBLE, overage.getVisibility());
        assertEquals(25, overage.getProgress());
    }

    @Test
    public void aWidgetRemovedFromTheHomeScreenLosesItsStoredConfig() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(host.service);
        int widgetId = shadowOf(widgets).createWidget(WidgetPlans.class, R.layout.widget_plans);
        WidgetConfig config = new WidgetConfig();
        config.setId(widgetId);
        config.setType(1);
        assertTrue(host.sync.addWidgetConfig(config));

        new WidgetPlans().onDeleted(host.service, new int[] { widgetId });
        EngineHost.idle(NotificationManager.getInstance());

        assertNull(PersistentStoreManager.getInstance().fetchWidgetConfigById(widgetId));
    }
}
