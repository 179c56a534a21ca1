package com.velnovel.android.da.client.common.survey.exception;

/**
 * Thrown when a survey page cannot be built, such as for a question of an unsupported input type.
 */
public class SurveyException extends Exception {

    public SurveyException(String message) {
        super(message);
    }
}
