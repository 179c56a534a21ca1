package com.velnovel.android.da.common.sdk.entities.planRecommender;

/**
 * The text part of a plan.
 */
public class Text extends Telephony {
}
