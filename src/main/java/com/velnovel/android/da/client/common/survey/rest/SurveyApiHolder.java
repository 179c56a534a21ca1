/*
 * Mutable holder for a SurveyApi; api stays null until assigned.
 */
package com.velnovel.android.da.client.common.survey.rest;

public final class SurveyApiHolder
{
    public SurveyApi api = null;

    public SurveyApiHolder()
    {
    }
}
