/*
 * Declares the state a data buffer screen exposes to its parts: the activity state, current and
 * next GateStateEnum, nested reward and info objects from DataBufferActivity, the current tab and
 * tab indices, three counts, four status flags, and four commands that advance, clear, reset or
 * refresh the buffer.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;

public interface DataBufferView {
    DataBufferActivity.ActivityState getActivityState();

    GateStateEnum getGateState();

    GateStateEnum getNextGateState();

    DataBufferActivity.BonusReward getFirstListener();

    DataBufferActivity.DailyStreakReward getFirstFormatter();

    DataBufferActivity.DailyStreakInfo getFirstTimer();

    DataBufferActivity.BonusReward getSecondListener();

    android.support.v4.view.OnApplyWindowInsetsListener getPager();

    int getCurrentTab();
    int[] getTabIndices();

    int getFirstCount();
    int getSecondCount();
    int getThirdCount();

    boolean isActive();
    boolean isPaused();
    boolean isDataBufferReady();
    boolean isDataBufferComplete();

    void advanceDataBuffer();
    void clearDataBuffer();
    void resetDataBuffer();
    void refreshDataBuffer();
}
