/*
 * Base for list-based survey question screens. It holds the question and option values that
 * subclasses fill, keeps the host as a SurveyCallback between attach and detach, and writes the
 * question text into the title view when the view is created. Subclasses must set question before
 * calling super.onViewCreated, which reads it.
 */
package com.velnovel.android.da.client.common.survey.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.client.common.survey.SurveyCallback;
import com.velnovel.android.da.client.common.survey.entities.Question;

import java.util.List;

public abstract class QuestionFragment extends ListFragment {

    protected Question question;
    protected SurveyCallback surveyListener;
    protected TextView titleView;
    protected List<String> options;

    private final String headerPrefix = "survey_header_";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement SurveyCallback, surveyListener stays null and every call
        // to notifyListener is ignored.
        if (activity instanceof SurveyCallback) {
            surveyListener = (SurveyCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        surveyListener = null;
    }

    /**
     * Tells the host whether the current question has a usable answer; true means complete.
     */
    protected final void notifyListener(boolean complete) {
        if (surveyListener != null) {
            surveyListener.onResult(complete);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a view with android.R.id.title, because it is used without a
        // null check.
        titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setText(question.getQuestion());
    }

}
