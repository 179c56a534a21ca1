/*
 * Declares getters for a referral code, a subtitle, and an int height and width.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface LabelSizeProvider {
    String getReferralCode();
    int getHeight();
    int getWidth();
    String getSubtitle();
}
