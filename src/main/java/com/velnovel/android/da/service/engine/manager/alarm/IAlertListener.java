/*
 * Extends the manager listener type with one callback, onPlanUpdated, taking no arguments.
 */
package com.velnovel.android.da.service.engine.manager.alarm;

import com.velnovel.android.da.service.engine.common.listener.ManagerListener;

public interface IAlertListener extends ManagerListener {

    public void onPlanUpdated();

}
