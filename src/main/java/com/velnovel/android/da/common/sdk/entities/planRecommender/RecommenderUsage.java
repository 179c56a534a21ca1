package com.velnovel.android.da.common.sdk.entities.planRecommender;

/**
 * One row of usage summed per hour of the week, as read for the plan recommender. Data rows carry
 * the app package ("misc" for apps not zero-rateable), voice and text rows the phone number id.
 * Weekday is 0 (Sunday) to 6.
 */
public class RecommenderUsage {

    private long mEgress;
    private long mIngress;
    private String mMcc;
    private String mAppPackage;
    private int mPhoneNumberId;
    private int mWeekday;
    private int mHour;

    public RecommenderUsage(long egress, long ingress, String mcc, String appPackage, int weekday, int hour) {
        mEgress = egress;
        mIngress = ingress;
        mMcc = mcc;
        mAppPackage = appPackage;
        mWeekday = weekday;
        mHour = hour;
    }

    public RecommenderUsage(long egress, long ingress, String mcc, int phoneNumberId, int weekday, int hour) {
        mEgress = egress;
        mIngress = ingress;
        mMcc = mcc;
        mPhoneNumberId = phoneNumberId;
        mWeekday = weekday;
        mHour = hour;
    }

    public long getEgress() {
        return mEgress;
    }

    public long getIngress() {
        return mIngress;
    }

    public String getMcc() {
        return mMcc;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public int getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public int getWeekday() {
        return mWeekday;
    }

    public int getHour() {
        return mHour;
    }
}
