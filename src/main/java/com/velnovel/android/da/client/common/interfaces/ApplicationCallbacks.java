/*
 * Declares two callbacks: one taking an ActivityRoute, and one taking no arguments.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.application.ActivityRoute;

public interface ApplicationCallbacks {
    void setAppListener(ActivityRoute activity);
    void onApplicationReady();
}
