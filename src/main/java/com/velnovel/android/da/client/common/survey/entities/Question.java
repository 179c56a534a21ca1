/*
 * Survey question mapped from JSON, where qid, qorder and the other snake_case names become
 * fields. The input type stays a raw string until getInputType turns it into a QuestionType, and
 * SurveyWizard switches on that value. Equality and hash code depend only on the id, so lists find
 * and remove a question by id. The question travels as a Parcelable, and writeToParcel and the
 * private Parcel constructor must keep the same field order.
 */
package com.velnovel.android.da.client.common.survey.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Question implements Parcelable {

    /**
     * The only field used by equals, hashCode and SurveyWizard.indexOfQuestion.
     */
    @SerializedName("qid")
    private int id;
    /**
     * SurveyWizard sorts by this value in ascending order.
     */
    @SerializedName("qorder")
    private int order;
    @SerializedName("image_id")
    private int imageId;
    private String question;
    private List<AnswerOption> option;
    @SerializedName("min_value")
    private String minValue;
    @SerializedName("max_value")
    private String maxValue;
    @SerializedName("input_type")
    private String inputType;
    @SerializedName("invalid_message")
    private String invalidMessage;
    @SerializedName("invalid_blocking")
    private boolean invalidBlocking;
    @SerializedName("last_question")
    private boolean lastQuestion;
    private boolean blocked;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel has no answer.
     */
    private Answer answer; //Store the answers
    /**
     * Null means the question applies to every location when SurveyWizard filters.
     */
    @SerializedName("regions")
    private List<String> regions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<AnswerOption> getOption() {
        return option;
    }

    public void setOption(List<AnswerOption> option) {
        this.option = option;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Enum.valueOf is case-sensitive: "radio" gives radio, while "Radio" or an unknown string
     * throws IllegalArgumentException and a null type throws NullPointerException.
     */
    public QuestionType getInputType() {
        return QuestionType.valueOf(inputType);
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    public boolean isInvalidBlocking() {
        return invalidBlocking;
    }

    public void setInvalidBlocking(boolean invalidBlocking) {
        this.invalidBlocking = invalidBlocking;
    }

    public boolean isLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(boolean lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * True as soon as one option has a non-null next id; a null or empty option list gives false.
     */
    public boolean hasNextQId() {
        if (this.option != null) {
            for (AnswerOption answerOption : this.option) {
                if (answerOption.getNextQId() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public List<String> getRegions() {
        return regions;
    }

    public void setRegions(List<String> regions) {
        this.regions = regions;
    }

    /**
     * Two questions of the same class with the same id are equal even when their text or options
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Question question1 = (Question) o;

        return id == question1.id;

    }

    @Override
    public int hashCode() {
        // Depends on id alone to match equals, for example id 5 gives 879612394; int addition
        // wraps for large ids but equal ids still hash equally.
        return 879612389 + id;
    }

    /**
     * Spelled like the QuestionType constants, which getInputType needs in order to convert the
     * string.
     */
    public static final String INPUTTYPE_STRING = "string";
    public static final String INPUTTYPE_NUMERIC = "numeric";
    public static final String INPUTTYPE_DATETIME = "datetime";
    public static final String INPUTTYPE_DATE = "date";
    public static final String INPUTTYPE_RADIO = "radio";
    public static final String INPUTTYPE_SINGLESELECT = "singleselect";
    public static final String INPUTTYPE_MULTISELECT = "multiselect";

    public Question() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the private Parcel constructor; the answer field is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.order);
        dest.writeInt(this.imageId);
        dest.writeString(this.inputType);
        dest.writeString(this.question);
        dest.writeString(this.maxValue);
        dest.writeString(this.minValue);
        // Android Parcel writes null lists as a length of -1 and the create methods read them back
        // as null, so a null region list still means every location.
        dest.writeTypedList(option);
        dest.writeStringList(this.regions);
        dest.writeString(this.invalidMessage);
        dest.writeByte(this.invalidBlocking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.lastQuestion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
    }

    private Question(Parcel in) {
        this.id = in.readInt();
        this.order = in.readInt();
        this.imageId = in.readInt();
        this.inputType = in.readString();
        this.question = in.readString();
        this.maxValue = in.readString();
        this.minValue = in.readString();
        this.option = in.createTypedArrayList(AnswerOption.CREATOR);
        this.regions = in.createStringArrayList();
        this.invalidMessage = in.readString();
        this.invalidBlocking = in.readByte() != 0;
        this.lastQuestion = in.readByte() != 0;
        this.blocked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * A non-generic subclass keeps its element type in its superclass, so a reflection-based
     * parser such as Gson can read it without a type token.
     */
    public static class QuestionList extends ArrayList<Question> {
    }

    /**
     * Constant names must equal the JSON input_type strings exactly; SurveyWizard builds fragments
     * only for radio, singleselect and multiselect.
     */
    public enum QuestionType {
        datetime,
        numeric,
        string,
        radio,
        singleselect,
        multiselect,
        date
    }

}
