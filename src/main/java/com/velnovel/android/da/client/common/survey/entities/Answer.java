package com.velnovel.android.da.client.common.survey.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The values chosen for one question, posted with the survey's answers. Gson writes the question id
 * as "qid", like the question it answers.
 */
public class Answer {

    @SerializedName("qid")
    private int id;
    private String[] answer;

    public Answer(int id) {
        this.id = id;
    }

    public String[] getAnswer() {
        return answer;
    }

    public void setAnswer(String[] answer) {
        this.answer = answer;
    }

    /**
     * A named subclass that fixes the element type, like Question.QuestionList.
     */
    public static class AnswerList extends ArrayList<Answer> {
    }
}
