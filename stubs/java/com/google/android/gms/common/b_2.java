package com.google.android.gms.common;

/**
 * Stand-in, under the shrunk name the app catches, for Play Services' "services need repair"
 * exception.
 */
public class b_2 extends Exception
{
}
