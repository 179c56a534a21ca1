/*
 * Answer choice for a survey question, mapped from snake_case JSON names and passed between
 * components as a Parcelable. The next question id is boxed so a missing id stays null, which
 * Question.hasNextQId relies on. writeToParcel and the private Parcel constructor must keep the
 * same field order.
 */
package com.velnovel.android.da.client.common.survey.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnswerOption implements Parcelable {
    private String value;
    /**
     * Null when the JSON has no next_qid; Question.hasNextQId counts only non-null ids.
     */
    @SerializedName("next_qid")
    private Integer nextQId;
    @SerializedName("last_question")
    private boolean lastQuestion;
    @SerializedName("invalid_blocking")
    private boolean invalidBlocking;
    @SerializedName("invalid_message")
    private String invalidMessage;

    public AnswerOption() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getNextQId() {
        return nextQId;
    }

    public void setNextQId(Integer nextQId) {
        this.nextQId = nextQId;
    }

    public boolean isLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(boolean lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    public boolean isInvalidBlocking() {
        return invalidBlocking;
    }

    public void setInvalidBlocking(boolean invalidBlocking) {
        this.invalidBlocking = invalidBlocking;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        // writeValue tags the type and readValue restores null, so a missing next id survives
        // parceling.
        dest.writeValue(this.nextQId);
        // Booleans take one byte each, and on reading any non-zero byte means true.
        dest.writeByte(this.lastQuestion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.invalidBlocking ? (byte) 1 : (byte) 0);
        dest.writeString(this.invalidMessage);
    }

    /**
     * Reads in exactly the order writeToParcel writes: value, next id, the two flags, then the
     * message.
     */
    private AnswerOption(Parcel in) {
        this.value = in.readString();
        this.nextQId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lastQuestion = in.readByte() != 0;
        this.invalidBlocking = in.readByte() != 0;
        this.invalidMessage = in.readString();
    }

    public static final Parcelable.Creator<AnswerOption> CREATOR = new Parcelable.Creator<AnswerOption>() {
        @Override
        public AnswerOption createFromParcel(Parcel source) {
            return new AnswerOption(source);
        }

        @Override
        public AnswerOption[] newArray(int size) {
            return new AnswerOption[size];
        }
    };
}
