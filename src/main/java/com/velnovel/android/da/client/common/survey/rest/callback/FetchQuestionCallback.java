/*
 * Retrofit callback for the question fetch that fills a SurveyFetchQuestionEvent. The base class
 * sets success from the HTTP status. This class then forces failure when the body is missing or
 * has no questions; otherwise it copies the survey id and the questions into the event.
 */
package com.velnovel.android.da.client.common.survey.rest.callback;

import com.velnovel.android.da.client.common.survey.event.SurveyFetchQuestionEvent;
import com.velnovel.android.da.client.common.survey.rest.model.response.FetchQuestionResponse;

import retrofit2.Call;
import retrofit2.Response;

public class FetchQuestionCallback extends
        EventCallback<FetchQuestionResponse>
{
    protected SurveyFetchQuestionEvent fetchEvent;

    public FetchQuestionCallback(SurveyFetchQuestionEvent fetchEvent)
    {
        super(fetchEvent);
        this.fetchEvent = fetchEvent;
    }

    @Override
    public void onResponse(Call<FetchQuestionResponse> call,
            Response<FetchQuestionResponse> response)
    {
        super.onResponse(call, response);

        // a response without questions counts as a failure
        FetchQuestionResponse fetchResponse = response.body();
        if (fetchResponse == null || fetchResponse.getQuestions() == null || fetchResponse
                .getQuestions().size() == 0)
        {
            fetchEvent.setSuccess(false);
            return;
        }

        // Reached only with at least one question; success keeps the value set from the status
        // code.
        fetchEvent.surveyId = fetchResponse.getSurveyID();
        fetchEvent.questions = fetchResponse.getQuestions();
    }
}
