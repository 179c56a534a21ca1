/*
 * Retrofit interface for the survey service, with both calls on the relative path survey.
 * fetchQuestions is a GET with the survey id, language and SDK identifiers as query parameters.
 * postAnswers is a POST whose AnswerPostData body is serialized by the configured converter, with
 * a platform query parameter added.
 */
package com.velnovel.android.da.client.common.survey.rest;

import com.velnovel.android.da.client.common.survey.rest.model.request.AnswerPostData;
import com.velnovel.android.da.client.common.survey.rest.model.response.BaseResponse;
import com.velnovel.android.da.client.common.survey.rest.model.response.FetchQuestionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SurveyApi
{
    @GET("survey")
    @Headers("Content-Type: application/json")
    Call<FetchQuestionResponse> fetchQuestions(
            @Query("sid") Integer surveyId,
            @Query("language") String language,
            @Query("sdkBundleId") String sdkBundleId,
            @Query("sdkPublisherId") String sdkPublisherId
    );

    @POST("survey")
    @Headers("Content-Type: application/json")
    Call<BaseResponse> postAnswers(@Body AnswerPostData answers,
            @Query("platform") String platform);
}
