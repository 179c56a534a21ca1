/*
 * Empty marker interface for listener callbacks; it declares no methods.
 */
package com.velnovel.android.da.service.engine.common.listener;

public interface ListenerCallback {
}
