/*
 * Base Retrofit callback that writes a call's outcome into the SurveyEvent it was built with.
 * Subclasses call super first and then add their payload.
 */
package com.velnovel.android.da.client.common.survey.rest.callback;

import com.velnovel.android.da.client.common.survey.event.SurveyEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class EventCallback<T> implements Callback<T>
{
    protected SurveyEvent event;

    public EventCallback(SurveyEvent event)
    {
        this.event = event;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response)
    {
        // isSuccessful is true only for HTTP codes 200 to 299.
        event.setSuccess(response.isSuccessful());
    }

    @Override
    public void onFailure(Call<T> call, Throwable t)
    {
        event.setSuccess(false);
    }
}
