package com.velnovel.android.da.service.engine.monitor.networkContext;

/**
 * An interface name with its types, kept as JSON under "network_interfaces". type is the type the
 * interface map gave, fallbackType the one taken from the name; the unknown one is "".
 */
public final class PersistedInterface {
    public String name;
    public String type;
    public String fallbackType;
}
