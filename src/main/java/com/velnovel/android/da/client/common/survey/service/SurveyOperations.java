/*
 * Survey network operations; in SurveyManager a non-null key prevents duplicate in-flight requests
 * and lets cancelAll stop them.
 */
package com.velnovel.android.da.client.common.survey.service;

import com.velnovel.android.da.client.common.survey.rest.model.request.AnswerPostData;

public interface SurveyOperations {
    void fetchQuestions(int carriedId, String country, String lang, String key);

    void submitAnswers(AnswerPostData data, String key);

    void cancelAll();
}
