package com.appsflyer;

/**
 * Stand-in for the attribution SDK's dev-key holder, under the shrunk name the app calls. The SDK
 * is not rebuilt: the key is dropped.
 */
public class k
{
    public static void a(final String devKey)
    {
    }
}
