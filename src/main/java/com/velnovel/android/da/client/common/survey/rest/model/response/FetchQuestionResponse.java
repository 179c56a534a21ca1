package com.velnovel.android.da.client.common.survey.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.da.client.common.survey.entities.Question;

/**
 * A fetched survey: its id, sent as "sid" like in the requests, and its questions.
 */
public class FetchQuestionResponse extends BaseResponse
{
    @SerializedName("sid")
    private int surveyID;
    private Question.QuestionList questions;

    public int getSurveyID()
    {
        return surveyID;
    }

    public Question.QuestionList getQuestions()
    {
        return questions;
    }
}
