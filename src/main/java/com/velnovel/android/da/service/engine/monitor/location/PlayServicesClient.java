package com.velnovel.android.da.service.engine.monitor.location;

/**
 * Location client slot for Google Play Services. Play Services is not part of this build, so it
 * only has the generic behaviour of LocationClient; LocationMonitor drops it right after creating
 * it and uses SingleUpdateClient.
 */
public final class PlayServicesClient extends LocationClient
{
}
