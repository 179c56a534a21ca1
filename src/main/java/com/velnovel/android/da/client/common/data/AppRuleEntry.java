/*
 * Pairs a zero-rated app rule with an app version; no constructor sets them, so both start null.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;

public final class AppRuleEntry
{
    public ZeroRatedAppRule    rule;
    public AppVersion          appVersion;
}
