package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * One plan as returned by the plan details request.
 */
public class Plan {

    @SerializedName("carrier")
    private String mCarrier;

    @SerializedName("carrier_logo")
    private String mCarrierLogo;

    @SerializedName("plan_name")
    private String mPlanName;

    @SerializedName("interface_type")
    private String mInterfaceType;

    @SerializedName("interval_type")
    private String mIntervalType;

    @SerializedName("currency")
    private String mCurrency;

    @SerializedName("fee")
    private float mFee;

    @SerializedName("device_count")
    private int mDeviceCount;

    @SerializedName("data")
    private Data mData;

    @SerializedName("voice")
    private Voice mVoice;

    @SerializedName("text")
    private Text mText;

    public String getCarrier() {
        return mCarrier;
    }

    public String getCarrierLogo() {
        return mCarrierLogo;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public String getInterfaceType() {
        return mInterfaceType;
    }

    public String getIntervalType() {
        return mIntervalType;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public float getFee() {
        return mFee;
    }

    public int getDeviceCount() {
        return mDeviceCount;
    }

    public Data getData() {
        return mData;
    }

    public Voice getVoice() {
        return mVoice;
    }

    public Text getText() {
        return mText;
    }
}
