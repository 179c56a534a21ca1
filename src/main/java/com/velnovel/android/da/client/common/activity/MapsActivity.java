package com.velnovel.android.da.client.common.activity;

/**
 * The screen of the Maps route in ActivityRoute. Nothing opens it.
 */
public class MapsActivity extends BaseActivity
{
}
