/*
 * Turns a fetched question list into an ordered survey for one location and builds the fragment
 * for each step. The constructor sorts and filters the questions once. getFragment then picks a
 * question by index, maps its input type to a single or multiple choice fragment, and records the
 * index on the history stack. A question with an unsupported type is removed from the list and
 * reported with SurveyException.
 */
package com.velnovel.android.da.client.common.survey;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.velnovel.android.da.client.common.survey.entities.Question;
import com.velnovel.android.da.client.common.survey.exception.SurveyException;
import com.velnovel.android.da.client.common.survey.fragment.MultipleChoiceFragment;
import com.velnovel.android.da.client.common.survey.fragment.QuestionFragment;
import com.velnovel.android.da.client.common.survey.fragment.SingleChoiceFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public final class SurveyWizard {
    public Question currentQuestion;
    public List<Question> questions;
    public int questionCount;
    public boolean navigating;
    /**
     * Indexes returned by getFragment; while it is empty, getFragment always shows the first
     * question.
     */
    public Stack<Integer> history;
    private final String separator;
    private Context context;
    public boolean finished;

    public SurveyWizard(Context context, Question.QuestionList questionList, String location) {
        this.context = context;
        this.questions = filterQuestions(location, questionList);
        // One more than the filtered count, for example 4 questions give 5; getFragment lowers it
        // when it drops a question.
        this.questionCount = questions.size() + 1;
        this.separator = "-";
        this.navigating = false;
        this.history = new Stack<>();
    }

    private List<Question> filterQuestions(String location, Question.QuestionList questions) {
        // Sorts the caller's list in place, ascending by order, for example orders 3, 1, 2 become
        // 1, 2, 3; Collections.sort is stable, so equal orders keep their fetched order.
        Collections.sort(questions, new Comparator() {
            public final int compare(Object obj, Object obj2) {
                Question question1 = (Question) obj;
                Question question2 = (Question) obj2;
                return question1.getOrder() - question2.getOrder();
            }
        });
        List<Question> finalFilteredQuestions = new ArrayList<>();
        // A null location keeps only the questions that have no region list.
        for (Question question : questions) {
            // Questions without regions apply everywhere; others only to a matching location
            if (question.getRegions() == null || (location != null && question.getRegions().contains(location))) {
                finalFilteredQuestions.add(question);
            }
        }
        // Marks the last question that survives filtering on the shared Question object, so the
        // flag depends on the location and not only on the server data; an empty result marks
        // nothing.
        if (finalFilteredQuestions.size() > 0) {
            finalFilteredQuestions.get(finalFilteredQuestions.size() - 1).setLastQuestion(true);
        }
        return finalFilteredQuestions;
    }

    /**
     * Any index passed in is replaced by 0 until a fragment has been returned once; an index
     * outside the list throws IndexOutOfBoundsException.
     */
    public final Fragment getFragment(int paramInt)
            throws SurveyException {
        Question question;
        QuestionFragment questionFragment;
        if (this.history.isEmpty()) {
            paramInt = 0;
        }
        question = this.questions.get(paramInt);
        // getInputType throws before this switch for a type string that is not an enum name, and
        // radio shares the single choice fragment with singleselect.
        switch (question.getInputType()) {
            case singleselect:
                questionFragment = SingleChoiceFragment.newInstance(question);
                break;
            case multiselect:
                questionFragment = MultipleChoiceFragment.newInstance(question);
                break;
            case radio:
                questionFragment = SingleChoiceFragment.newInstance(question);
                break;
            // datetime, numeric, string and date all land here. The question is dropped from the
            // wizard and SurveyException is thrown; its index is not pushed onto history.
            default:
                Log.e("SurveyWizard", "Unsupported input type: " + question.getInputType());
                this.questions.remove(indexOfQuestion(question.getId()));
                // Keeps the count in step with the shortened list.
                this.questionCount--;
                questionFragment = null;
        }
        if (questionFragment == null) {
            throw new SurveyException("Unknown question type");
        }
        // Only a question that got a fragment is recorded and becomes current.
        this.history.push(Integer.valueOf(paramInt));
        this.currentQuestion = question;
        return questionFragment;
    }

    /**
     * Linear search; indexOf matches by id through Question.equals, so it returns the same
     * position. It returns -1 when no question has the id.
     */
    public final int indexOfQuestion(int id) {
        for (Question question : this.questions) {
            if (question.getId() == id) {
                return this.questions.indexOf(question);
            }
        }
        return -1;
    }
}
