/*
 * Holds static state shared by the remote configuration classes: the listener list, the cached
 * config and the initialized and loading flags. A subclass sets initialized and calls
 * notifyListeners, which calls onChanged on each listener in the order it was added.
 */
package com.velnovel.android.da.client.common.remoteConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteConfigNotifier {
    protected static List<RemoteConfigListener> listeners;
    protected static RemoteConfig config;

    protected static boolean initialized = false;
    protected static boolean loading = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(RemoteConfigListener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public static void removeListener(RemoteConfigListener listener) {

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    protected static void notifyListeners() {

        if (listeners != null) {
            // A listener must not add or remove listeners from onChanged, because changing the
            // ArrayList during this loop throws ConcurrentModificationException.
            for (RemoteConfigListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    public interface RemoteConfigListener {
        void onChanged();
    }
}
