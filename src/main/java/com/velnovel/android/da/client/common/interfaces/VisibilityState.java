/*
 * Declares one boolean query on whether a referral code can be entered.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface VisibilityState {
    boolean canEnterReferralCode();
}
