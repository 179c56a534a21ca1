package com.google.android.gms.common;

/**
 * Stand-in, under the shrunk name the app catches, for Play Services' "services not available"
 * exception.
 */
public class a_2 extends Exception
{
}
