package com.velnovel.android.da.service.engine.monitor.location;

/**
 * Placeholder type of LocationMonitor's unused listenerHandler field.
 */
final class ListenerHandler
{
}
