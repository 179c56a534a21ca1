package com.velnovel.android.da.client.common.survey.event;

/**
 * Survey Submission completed event
 */
public class SubmitAnswerEvent extends SurveyEvent
{
}
