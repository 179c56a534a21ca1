/*
 * Empty marker interface for engine listeners; it declares no methods.
 */
package com.velnovel.android.da.service.engine.common.listener;

public interface EngineListener {
}
