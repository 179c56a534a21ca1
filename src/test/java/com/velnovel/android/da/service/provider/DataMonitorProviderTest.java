package com.velnovel.android.da.service.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.velnovel.android.da.service.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataMonitorProviderTest {
    private EngineHost host;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
        PersistentContextController.clearCache();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aPreferenceWrittenThroughTheProviderIsReadThroughTheSyncBinderAndBack() throws Exception {
        ContentResolver resolver = host.service.getContentResolver();

        assertTrue(PersistentContextController.updatePreference(resolver, "wifi_alignment", "calendar"));
        assertEquals("calendar", host.sync.fetchPreference("wifi_alignment", ""));
        assertTrue(PersistentContextController.updatePreference(resolver, "wifi_alignment", "mobile"));
        assertEquals("mobile", host.sync.fetchPreference("wifi_alignment", ""));

        assertTrue(host.sync.updatePreference("rate_app_epoch_time", "1700000000000"));
        assertEquals("1700000000000", PersistentContextController.fetchPreference(resolver, "rate_app_epoch_time", "", true));
    }
}
