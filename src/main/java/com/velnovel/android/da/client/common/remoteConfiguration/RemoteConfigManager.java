package com.velnovel.android.da.client.common.remoteConfiguration;

import java.util.Locale;

public final class RemoteConfigManager extends RemoteConfigNotifier {
    /**
     * Runs only once per process. The flag is set before listeners are notified, so a listener
     * that checks isInitialized sees true.
     */
    public static void initialize() {
        if (!isInitialized()) {
            initialized = true;
            String configurationXML = "";
            // The formatted text is built but not used
            String.format(Locale.US, "initialize(%s)", configurationXML);
            // No remote source is wired in, so the loaded configuration holds the defaults.
            getConfig();

            notifyListeners();
        }
    }

    public static RemoteConfig getConfig() {
        // Created lazily with zeros. Later calls return this same instance.
        if (config == null) {
            config = new RemoteConfig();
            config.pollInterval = 0;
            config.retryLimit = 0;
        }
        return config;
    }
}
