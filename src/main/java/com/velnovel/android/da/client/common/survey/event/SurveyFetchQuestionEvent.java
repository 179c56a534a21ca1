/*
 * Parcelable result of a question fetch, holding the fetched question list and survey id on top of
 * the inherited success flag. writeToParcel and readFromParcel must keep the same order: success
 * byte, typed Question array, then the survey id int. CREATOR rebuilds instances through the
 * private Parcel constructor.
 */
package com.velnovel.android.da.client.common.survey.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnovel.android.da.client.common.survey.entities.Question;

import java.util.Arrays;

public class SurveyFetchQuestionEvent extends SurveyEvent implements Parcelable
{
    public Question.QuestionList questions;
    public int surveyId;

    public SurveyFetchQuestionEvent()
    {
    }

    private SurveyFetchQuestionEvent(Parcel in)
    {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<SurveyFetchQuestionEvent> CREATOR =
            new Parcelable.Creator<SurveyFetchQuestionEvent>()
            {
                @Override
                public SurveyFetchQuestionEvent createFromParcel(Parcel in)
                {
                    return new SurveyFetchQuestionEvent(in);
                }

                @Override
                public SurveyFetchQuestionEvent[] newArray(int size)
                {
                    return new SurveyFetchQuestionEvent[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The list is copied into an array of exactly its size because writeTypedArray takes an
        // array.
        final Question[] array = new Question[questions.size()];
        questions.toArray(array);
        dest.writeTypedArray(array, 0);
        dest.writeInt(surveyId);
    }

    @Override
    protected final void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);

        // A fresh list replaces any previous one and is then filled from the typed array written
        // in writeToParcel.
        questions = new Question.QuestionList();
        questions.addAll(Arrays.asList(in
                .createTypedArray(Question.CREATOR)));
        surveyId = in.readInt();
    }
}
