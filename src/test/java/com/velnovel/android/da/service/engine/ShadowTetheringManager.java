package com.velnovel.android.da.service.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The framework's TetheringManager waits for a tethering service that Robolectric never starts;
 * the network monitor asks it for the tetherable interface patterns. A device with no tethering.
 */
@Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
public class ShadowTetheringManager
{
    @Implementation
    protected String[] getTetherableUsbRegexs()
    {
        return new String[0];
    }

    @Implementation
    protected String[] getTetherableWifiRegexs()
    {
        return new String[0];
    }

    @Implementation
    protected String[] getTetheredIfaces()
    {
        return new String[0];
    }
}
