/*
 * Two theme choices; Light is declared first with ordinal 0, Dark second.
 */
package com.velnovel.android.da.client.common.data;

public enum Theme
{
    Light, Dark
}
