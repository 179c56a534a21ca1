package com.velnovel.android.da.client.common.events;

import java.util.Observable;

/**
 * Process-wide notifiers for system changes. Screens add observers while they are shown;
 * GenericBroadcastReceiver tells them of time and locale changes.
 */
public final class SystemChangeHandlers {

    public static final SystemChangeHandler systemChanged = new SystemChangeHandler();
    public static final SystemChangeHandler dateChanged = new SystemChangeHandler();
    public static final SystemChangeHandler planChanged = new SystemChangeHandler();

    private SystemChangeHandlers() {
    }

    public static final class SystemChangeHandler extends Observable {

        /**
         * Calls every observer's update on the calling thread.
         */
        public void notifyListeners() {
            setChanged();
            notifyObservers();
        }
    }
}
