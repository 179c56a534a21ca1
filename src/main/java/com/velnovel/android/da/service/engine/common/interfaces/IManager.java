/*
 * Lets a manager accept and drop ManagerListener instances; ManagerListener itself declares no
 * methods.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import com.velnovel.android.da.service.engine.common.listener.ManagerListener;

public interface IManager {
    void registerListener(ManagerListener managerListener);

    void unregisterListener(ManagerListener managerListener);
}
