package com.velnovel.android.da.service.engine;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The tethering service is absent under Robolectric; each query would wait 60 s for it. */
@Implements(value = TetheringManager.class, isInAndroidSdk = false)
public class ShadowTetheringManager {
    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return new String[0];
    }

    @Implementation
    protected String[] getTetherableWifiRegexs() {
        return new String[0];
    }
}
