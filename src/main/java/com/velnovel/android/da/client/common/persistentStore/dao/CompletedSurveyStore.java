/*
 * Declares storage for CompletedSurvey rows: insert one, list all, query by survey id through
 * isSurveyCompleted2, and clear them.
 */
package com.velnovel.android.da.client.common.persistentStore.dao;

import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;

import java.util.List;

public interface CompletedSurveyStore
{
    public boolean insertSurvey(CompletedSurvey completedSurvey);

    public List<CompletedSurvey> getAllSurveys();

    public boolean isSurveyCompleted2(int surveyId);

    public void clearSurveys();
}
