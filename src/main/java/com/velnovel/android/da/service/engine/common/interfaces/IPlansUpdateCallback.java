/*
 * Single callback that reports, as a boolean, whether a plans update succeeded.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

public interface IPlansUpdateCallback {
    void onPlansUpdateComplete(boolean success);
}
