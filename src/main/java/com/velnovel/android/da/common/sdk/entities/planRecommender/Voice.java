package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * The voice part of a plan. Calls are billed in blocks of billingGranularity seconds. A feature
 * cost of 0 means the feature is free, a negative one that it isn't offered.
 */
public class Voice extends Telephony {

    @SerializedName("billing_granularity")
    private int mBillingGranularity;

    @SerializedName("caller_id_cost")
    private float mCallerIdCost;

    @SerializedName("voice_mail_cost")
    private float mVoiceMailCost;

    @SerializedName("conference_calling_cost")
    private float mConferenceCallingCost;

    @SerializedName("call_waiting_cost")
    private float mCallWaitingCost;

    @SerializedName("call_forwarding_cost")
    private float mCallForwardingCost;

    public int getBillingGranularity() {
        return mBillingGranularity;
    }

    public float getCallerIdCost() {
        return mCallerIdCost;
    }

    public float getVoiceMailCost() {
        return mVoiceMailCost;
    }

    public float getConferenceCallingCost() {
        return mConferenceCallingCost;
    }

    public float getCallWaitingCost() {
        return mCallWaitingCost;
    }

    public float getCallForwardingCost() {
        return mCallForwardingCost;
    }
}
