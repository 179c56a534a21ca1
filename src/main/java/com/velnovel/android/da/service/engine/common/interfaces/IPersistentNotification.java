/*
 * Exposes an Android Notification with its integer id, plus a hook for system locale changes.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import android.app.Notification;

public interface IPersistentNotification {
    int getId();

    Notification getNotification();

    void onSystemLocaleChanged();
}
