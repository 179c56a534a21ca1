package com.velnovel.android.da.client.common.survey.rest.model.response;

/**
 * Body of a survey server answer. Posting answers reads only the HTTP status, so nothing of the
 * body is kept here.
 */
public class BaseResponse
{
}
