/*
 * Empty marker interface for manager listeners, the type IManager registers; it declares no
 * methods.
 */
package com.velnovel.android.da.service.engine.common.listener;

public interface ManagerListener {
}
