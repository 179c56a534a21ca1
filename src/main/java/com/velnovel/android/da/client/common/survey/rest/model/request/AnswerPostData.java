/*
 * Request body for submitting survey answers, serialized by Gson. The survey id goes out under the
 * JSON key sid and the device id under did, while the other fields use their own names. equals and
 * hashCode cover the same seven fields, so instances with equal field values compare equal and
 * hash alike.
 */
package com.velnovel.android.da.client.common.survey.rest.model.request;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.da.client.common.survey.entities.Answer;

public class AnswerPostData
{
    /**
     * A primitive, so it serializes as 0 when never set.
     */
    @SerializedName("sid")
    private int sID;
    private String language;
    private String region;
    private String sdkBundleId;
    private String sdkPublisherId;

    @SerializedName("did")
    private String deviceID;
    private Answer.AnswerList answers;

    public int getsID()
    {
        return sID;
    }

    public void setsID(int sID)
    {
        this.sID = sID;
    }

    public String getDeviceID()
    {
        return deviceID;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }

    public Answer.AnswerList getAnswers()
    {
        return answers;
    }

    public void setAnswers(Answer.AnswerList answers)
    {
        this.answers = answers;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getSdkBundleId()
    {
        return sdkBundleId;
    }

    public void setSdkBundleId(String sdkBundleId)
    {
        this.sdkBundleId = sdkBundleId;
    }

    public String getSdkPublisherId()
    {
        return sdkPublisherId;
    }

    public void setSdkPublisherId(String sdkPublisherId)
    {
        this.sdkPublisherId = sdkPublisherId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Comparing exact classes means an instance of any subclass never equals an
        // AnswerPostData, and the reverse also holds.
        if (o == null || getClass() != o.getClass())
            return false;

        AnswerPostData that = (AnswerPostData) o;

        if (sID != that.sID)
            return false;

        // Each field check treats two nulls as equal and a null against a non-null as different.
        if (deviceID != null ? !deviceID.equals(that.deviceID) : that.deviceID != null)
            return false;

        if (answers != null ? !answers.equals(that.answers) : that.answers != null)
            return false;

        if (language != null ? !language.equals(that.language) : that.language != null)
            return false;

        if (region != null ? !region.equals(that.region) : that.region != null)
            return false;

        if (sdkBundleId != null ? !sdkBundleId.equals(that.sdkBundleId) : that.sdkBundleId != null)
            return false;

        return sdkPublisherId != null ? sdkPublisherId.equals(that.sdkPublisherId) : that.sdkPublisherId == null;
    }

    @Override
    public int hashCode()
    {
        // Starts from sID and folds in each field in turn as 31 times the running value plus the
        // field's hash, with null counting as 0. For example, sID 1 with every other field null
        // gives 31 to the sixth power, 887503681. Larger values wrap on int overflow.
        int result = sID;
        result = 31 * result + (deviceID != null ? deviceID.hashCode() : 0);
        result = 31 * result + (answers != null ? answers.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        result = 31 * result + (sdkBundleId != null ? sdkBundleId.hashCode() : 0);
        result = 31 * result + (sdkPublisherId != null ? sdkPublisherId.hashCode() : 0);
        return result;
    }
}
