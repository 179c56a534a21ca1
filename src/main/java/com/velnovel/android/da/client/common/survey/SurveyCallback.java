/*
 * Callback carrying a survey result's success flag, plus a carrier reset hook.
 */
package com.velnovel.android.da.client.common.survey;

public interface SurveyCallback {
    void onResult(boolean success);

    void resetCarrier();
}
