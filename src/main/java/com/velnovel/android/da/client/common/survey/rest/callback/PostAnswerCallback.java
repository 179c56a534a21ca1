/*
 * Callback for the answer submission call. Through the base class, it only records on the event
 * whether the HTTP status was successful, and it never reads the response body.
 */
package com.velnovel.android.da.client.common.survey.rest.callback;

import com.velnovel.android.da.client.common.survey.event.SurveyEvent;
import com.velnovel.android.da.client.common.survey.rest.model.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class PostAnswerCallback extends EventCallback<BaseResponse>
{
    public PostAnswerCallback(SurveyEvent event)
    {
        super(event);
    }

    @Override
    public void onResponse(Call<BaseResponse> call,
            Response<BaseResponse> response)
    {
        super.onResponse(call, response);
    }
}
