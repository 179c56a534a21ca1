/*
 * Lists plan join kinds; Unknown is declared first, with ordinal 0.
 */
package com.velnovel.android.da.client.common.data;

public enum PlanJoinType
{
    Unknown, Individual, CreateShared, JoinShared, Roaming;
}
