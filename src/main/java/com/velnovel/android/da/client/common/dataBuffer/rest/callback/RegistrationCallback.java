/*
 * Processes the registration response for a DataBufferRegistrationEvent that is still marked
 * successful. Status 200 sets event status 4, empties the local survey table, inserts the
 * response's completed survey ids with the current time and stores whether a referral code may be
 * entered. Status 1011 or 1014 gives 2, 1012 gives 6 and 1013 gives 7. Other statuses are only
 * logged.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRegistrationEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RegisterResponse;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.common.utilities.Log;

public class RegistrationCallback extends ResponseCallback<RegisterResponse>
{
    @Override
    protected final void handleBody(RegisterResponse body)
    {
        RegisterResponse data = (RegisterResponse) body;

        if(!registrationEvent.isSuccessful())
            return;

        switch(data.status)
        {
            case 200:
                registrationEvent.status = 4;
                
                // Clear the survey database
                ApiProvider.getInstance().getDatabaseManager().clearSurveys();
                // Save the completed surveys, if any
                saveSurveys(data);
                
                // set whether they can enter a referral code
                ApiProvider.getInstance().getDatabaseManager().setBoolean("can_enter_referral_code", data.canEnterReferralCode);
                break;
            case 1011:
            case 1014:
                registrationEvent.status = 2;
                break;
            case 1012:
                registrationEvent.status = 6;
                break;
            case 1013:
                registrationEvent.status = 7;
                break;
            default:
                // Unlike the other callbacks, an unknown status here does not call
                // setSuccessful(false), so the event stays successful with its status unchanged.
                Log.e("RegisterCallback", "Unknown response code: " + data.status);
                break;
        }
    }

    protected DataBufferRegistrationEvent registrationEvent;

    public RegistrationCallback(DataBufferRegistrationEvent event)
    {
        super(event);
        registrationEvent = event;
    }

    /**
     * Given a RegisterResponse, save all surveys if it contains any.
     * @param aData The RegisterResponse
     */
    private static void saveSurveys(RegisterResponse aData) {
        // A null response, null list or empty list stores nothing. Each inserted id takes its own
        // System.currentTimeMillis reading, so ids saved in one call may differ by a few
        // milliseconds.
        if(aData != null && aData.completedSurveyIds != null && !aData.completedSurveyIds.isEmpty()) {
            // Store each survey that is not yet marked as completed
            for(Integer surveyId : aData.completedSurveyIds) {
                if(!ApiProvider.getInstance().getDatabaseManager().isSurveyCompleted2(surveyId)) {
                    CompletedSurvey survey = new CompletedSurvey();
                    survey.surveyId = surveyId;
                    survey.timestamp = System.currentTimeMillis();

                    ApiProvider.getInstance().getDatabaseManager().insertSurvey(survey);
                }
            }
        }
    }
}
