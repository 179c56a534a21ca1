package com.velnovel.android.da.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AsyncServiceUsageTest {
    private static final long HOUR = 3600000L;

    private EngineHost host;
    private List<PlanConfig> plans;
    private long start;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
        plans = Collections.singletonList(host.sync.fetchActivePlan());
        host.sync.acceptTermsOfService(true);
        start = System.currentTimeMillis() / HOUR * HOUR - 24 * HOUR;
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void usageOfTwoAppsComesBackThroughTheCallbackWithTheZeroRatedAppKeptApartByTheFilter() throws Exception {
        AppVersion maps = EngineHost.appVersion(10100, "com.example.maps");
        AppVersion video = EngineHost.appVersion(10200, "com.example.video");
        ZeroRatedAppRule rule = new ZeroRatedAppRule(video.getApp());
        rule.setPlanConfig(plans.get(0));
        assertTrue(host.sync.createOrUpdateZeroRatedAppRule(rule, true));
        EngineHost.recordUsage(plans.get(0), maps, 300, new Date(start + HOUR));
        EngineHost.recordUsage(plans.get(0), video, 5000, new Date(start + 2 * HOUR));

        assertEquals(5300, totalUsage(UsageFilterEnum.All));
        assertEquals(300, totalUsage(UsageFilterEnum.NonZeroRatedOnly));
        assertEquals(5000, totalUsage(UsageFilterEnum.ZeroRatedOnly));
        assertEquals("[com.example.maps=300, com.example.video=5000]", appUsage(UsageFilterEnum.All));
        assertEquals("[com.example.maps=300]", appUsage(UsageFilterEnum.NonZeroRatedOnly));
    }

    @Test
    public void aRequestCancelledBeforeItRunsAnswersEmpty() throws Exception {
        EngineHost.recordUsage(plans.get(0), EngineHost.appVersion(10100, "com.example.maps"), 300, new Date(start + HOUR));

        assertFalse(host.sync.cancelRequest("request-1"));
        assertEquals(UsageResponseTypeEnum.Empty, fetchUsage("request-1", UsageFilterEnum.All).getContentType());
        assertEquals(UsageResponseTypeEnum.ApplicationUsage, fetchUsage("request-1", UsageFilterEnum.All).getContentType());
    }

    private long totalUsage(UsageFilterEnum filter) throws Exception {
        ICallback.Stub callback = EngineHost.callback();
        host.async.fetchTotalUsage("guid", start, start + 48 * HOUR, plans, UsageCategoryEnum.Data, filter, EngineHost.remote(callback));
        ArgumentCaptor<UsageResponse> response = ArgumentCaptor.forClass(UsageResponse.class);
        verify(callback).onFetchedTotalUsage(response.capture());
        assertEquals(UsageResponseTypeEnum.TotalUsage, response.getValue().getContentType());
        return response.getValue().getTotalUsage();
    }

    private UsageResponse fetchUsage(String request, UsageFilterEnum filter) throws Exception {
        ICallback.Stub callback = EngineHost.callback();
        host.async.fetchUsage(request, start, start + 48 * HOUR, plans, UsageCategoryEnum.Data, filter, false, false,
                IntervalTypeEnum.Daily, 1, MdmDate.fromDate(new Date(start)), EngineHost.remote(callback));
        ArgumentCaptor<UsageResponse> response = ArgumentCaptor.forClass(UsageResponse.class);
        verify(callback).onFetchedUsage(response.capture());
        assertEquals(filter, response.getValue().getFilterType());
        return response.getValue();
    }

    private String appUsage(UsageFilterEnum filter) throws Exception {
        Map<Long, List<Usage>> buckets = fetchUsage("guid", filter).getAppUsage().getUsage();
        assertEquals(Collections.singleton(start), buckets.keySet());
        List<String> apps = new ArrayList<String>();
        for (Usage usage : buckets.get(start))
            apps.add(usage.getAppVersion().getApp().getPackageName() + "=" + usage.getTotalUsage());
        Collections.sort(apps);
        return apps.toString();
    }
}
