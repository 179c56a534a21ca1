/*
 * Declares a title setter and a getter for int referral points.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface TitledCounter {
    void setTitle(String title);
    int getReferralPoints();
}
