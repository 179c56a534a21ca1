package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.OneShotGate;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectPendingEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakGetRewardEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakTrackEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserStatusEvent;
import com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations;
import com.velnovel.android.da.client.common.databuffer.DataBufferFragment;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DataBufferCollectRewardDialog;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.DataBufferView;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.utilities.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Data buffer home screen. It hosts DataBufferFragment as its DataBufferView, sends a gated user
 * to the gate screen, runs the due syncs while open and turns collect results into one-shot
 * rewards that the fragment animates.
 */
public class DataBufferActivity extends BaseDataBufferActivity implements DataBufferView {

    /**
     * Pending point types collected by the bonus button.
     */
    private static final String[] BONUS_TYPES = {"daily_streak", "signup", "survey"};
    private static final String TYPE_REFERRAL = "referral";
    private static final String TYPE_REFEREE = "referee";

    private static final String TAG_BONUS = "collect_pending_bonus";
    private static final String TAG_DAILY_STREAK = "collect_pending_daily_streak";
    private static final String TAG_REFERRAL = "collect_pending_referral";

    private DataBufferFragment dataBufferFragment;

    /**
     * Set once this screen has sent a gated user to the gate; coming back still gated closes it.
     */
    private boolean gateOpened = false;

    private ActivityState redeemState = new ActivityState();
    private BonusReward bonusReward = new BonusReward();
    private BonusReward referralReward = new BonusReward();
    private DailyStreakReward streakReward = new DailyStreakReward();
    private DailyStreakInfo streakInfo = new DailyStreakInfo();

    /**
     * Armed when the screen is opened after a redeem.
     */
    public final class ActivityState extends OneShotGate {
    }

    public final class BonusReward extends OneShotGate {
        public int coins;
    }

    public final class DailyStreakReward extends OneShotGate {
        public int day;
        public int coins;
    }

    public final class DailyStreakInfo extends OneShotGate {
        public boolean complete;
        public int currentDay;
        public int previousDay;
        public boolean treasureActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redeemState.armed = getIntent().getBooleanExtra("argument_redeem", false);

        dataBufferFragment = new DataBufferFragment();
        addFragment(dataBufferFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.DataBufferSummary);

        DataBufferOperations manager = ApiProvider.getInstance().getDataBufferManager();
        // Each sync runs only when its interval has passed; metadata in any gate state.
        manager.hasPending();
        if (manager.getGateState() == GateStateEnum.Gated) {
            if (gateOpened) {
                finish();
            } else {
                gateOpened = true;
                startActivity(new Intent(this, DataBufferGateActivity.class));
            }
            return;
        }

        manager.isPending();
        manager.isCollecting();
        manager.isEmpty();
        manager.isGated();
        manager.isAvailable();

        showReferralReward();
        refreshViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.DataBufferSummary);
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final int getToolbarLayoutId() {
        return 0;
    }

    //region Event Handling
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserStatusEvent(DataBufferUserStatusEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        showReferralReward();
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyStreakTrackEvent(DataBufferDailyStreakTrackEvent event) {
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyStreakCheckInEvent(DataBufferDailyStreakCheckInEvent event) {
        // previousDay and treasureActive were recorded when the check-in was sent.
        if (event.isSuccessful() && event.streakDay == 1) {
            streakInfo.currentDay = getCurrentTab();
            streakInfo.complete = event.rewarded;
            streakInfo.armed = true;
        }
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDailyStreakGetRewardEvent(DataBufferDailyStreakGetRewardEvent event) {
        if (event.isSuccessful() && event.rewardDay == 1 && event.reward != null) {
            ApiProvider.getInstance().getDataBufferManager().savePendingPoints(Collections.singletonList(event.reward), TAG_DAILY_STREAK);
        } else {
            Toast.makeText(this, getString(R.string.Notification_Error_SomethingWentWrongMessage), Toast.LENGTH_LONG).show();
        }
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPendingPointsCollected(DataBufferCollectPendingEvent event) {
        boolean collected = event.isSuccessful() && event.pendingType == 1;
        if (TAG_BONUS.equals(event.pendingId)) {
            if (collected) {
                bonusReward.coins = event.pendingPoints;
                bonusReward.armed = true;
            }
        } else if (TAG_DAILY_STREAK.equals(event.pendingId)) {
            if (collected) {
                streakReward.day = getCurrentTab();
                streakReward.coins = event.pendingPoints;
                streakReward.armed = true;
            }
        } else if (TAG_REFERRAL.equals(event.pendingId)) {
            BaseDialogFragment dialog = getCurrentDialog();
            if (dialog instanceof DataBufferCollectRewardDialog) {
                if (collected) {
                    dialog.dismiss();
                } else {
                    ((DataBufferCollectRewardDialog) dialog).updateCollectButton(true, false);
                }
            }
            if (collected) {
                referralReward.coins = event.pendingPoints;
                referralReward.armed = true;
            }
        } else {
            return;
        }

        if (!event.isSuccessful()) {
            Toast.makeText(this, getString(R.string.Notification_Error_PleaseTryAgain), Toast.LENGTH_SHORT).show();
        }
        refreshViews();
    }
    //endregion

    //region DataBufferView
    @Override
    public final ActivityState getActivityState() {
        return (ActivityState) redeemState.consume();
    }

    @Override
    public final GateStateEnum getGateState() {
        return ApiProvider.getInstance().getDataBufferManager().getGateState();
    }

    @Override
    public final GateStateEnum getNextGateState() {
        // The gate state last shown on this screen.
        String lastSeen = ApiProvider.getInstance().getDatabaseManager().getString("gate_last_seen", GateStateEnum.Gated.name());
        try {
            return GateStateEnum.valueOf(lastSeen);
        } catch (IllegalArgumentException e) {
            return GateStateEnum.Gated;
        }
    }

    @Override
    public final BonusReward getFirstListener() {
        return (BonusReward) bonusReward.consume();
    }

    @Override
    public final DailyStreakReward getFirstFormatter() {
        return (DailyStreakReward) streakReward.consume();
    }

    @Override
    public final DailyStreakInfo getFirstTimer() {
        return (DailyStreakInfo) streakInfo.consume();
    }

    @Override
    public final BonusReward getSecondListener() {
        return (BonusReward) referralReward.consume();
    }

    @Override
    public final OnApplyWindowInsetsListener getPager() {
        return getInsetsListener();
    }

    @Override
    public final int getCurrentTab() {
        return ApiProvider.getInstance().getDatabaseManager().getInt("daily_streak", 0);
    }

    @Override
    public final int[] getTabIndices() {
        // Stored as a bracketed, comma-separated list of the seven day values, or empty.
        String track = ApiProvider.getInstance().getDatabaseManager().getString("daily_streak_track", "");
        track = track.replace("[", "").replace("]", "").trim();
        if (track.isEmpty()) {
            return null;
        }
        String[] values = track.split(",");
        int[] days = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            days[i] = Integer.parseInt(values[i].trim());
        }
        return days;
    }

    @Override
    public final int getFirstCount() {
        return ApiProvider.getInstance().getDatabaseManager().getInt("data_buffer_total_balance", 0);
    }

    @Override
    public final int getSecondCount() {
        return ApiProvider.getInstance().getDatabaseManager().getInt("data_buffer_balance", 0);
    }

    @Override
    public final int getThirdCount() {
        int points = 0;
        for (String type : BONUS_TYPES) {
            points += ApiProvider.getInstance().getDatabaseManager().countPendingPoints(type);
        }
        return points;
    }

    @Override
    public final boolean isActive() {
        // Data is shown once a user status has been received.
        return ApiProvider.getInstance().getDatabaseManager().getLong("user_status_sync_timestamp", 0) > 0;
    }

    @Override
    public final boolean isPaused() {
        return Util.isInternetConnected(this);
    }

    @Override
    public final boolean isDataBufferReady() {
        // The streak is complete and its treasure can be collected.
        return ApiProvider.getInstance().getDatabaseManager().containsKey("daily_streak_complete");
    }

    @Override
    public final boolean isDataBufferComplete() {
        // A daily streak check-in is due or on its way.
        DataBufferOperations manager = ApiProvider.getInstance().getDataBufferManager();
        return manager.isSynced() || manager.hasItem("call_daily_streak_checkin");
    }

    @Override
    public final void advanceDataBuffer() {
        ApiProvider.getInstance().getDatabaseManager().setString("gate_last_seen", getGateState().name());
    }

    @Override
    public final void clearDataBuffer() {
        List<PendingPoints> points = new ArrayList<PendingPoints>();
        for (String type : BONUS_TYPES) {
            points.addAll(ApiProvider.getInstance().getDatabaseManager().getPendingPoints(type));
        }
        ApiProvider.getInstance().getDataBufferManager().savePendingPoints(points, TAG_BONUS);
    }

    @Override
    public final void resetDataBuffer() {
        // Collects the reward of a completed streak.
        ApiProvider.getInstance().getDataBufferManager().reset();
    }

    @Override
    public final void refreshDataBuffer() {
        DataBufferOperations manager = ApiProvider.getInstance().getDataBufferManager();
        if (manager.isSynced()) {
            streakInfo.previousDay = getCurrentTab();
            streakInfo.treasureActive = isDataBufferReady();
            manager.clearAll();
        }
    }
    //endregion

    @Override
    public final void removeDialogListener(BaseDialogFragment dialogFragment) {
        super.removeDialogListener(dialogFragment);
        // The collect button of a referral reward dialog collects that reward's pending points.
        if (dialogFragment instanceof DataBufferCollectRewardDialog) {
            String type = dialogFragment.getDialogType() == DialogType.DataBufferCollectRefereeRewardDialog ? TYPE_REFEREE : TYPE_REFERRAL;
            ((DataBufferCollectRewardDialog) dialogFragment).updateCollectButton(false, true);
            ApiProvider.getInstance().getDataBufferManager().savePendingPoints(
                    ApiProvider.getInstance().getDatabaseManager().getPendingPoints(type), TAG_REFERRAL);
        }
    }

    /**
     * Offers the pending referral rewards, one dialog at a time.
     */
    private void showReferralReward() {
        if (dialogShowing || ApiProvider.getInstance().getDataBufferManager().hasItem(TAG_REFERRAL)) {
            return;
        }
        CombinedStore store = ApiProvider.getInstance().getDatabaseManager();
        int refereePoints = store.countPendingPoints(TYPE_REFEREE);
        int referralPoints = store.countPendingPoints(TYPE_REFERRAL);
        if (refereePoints > 0) {
            showDialog3(DataBufferCollectRewardDialog.newInstance(DialogType.DataBufferCollectRefereeRewardDialog, refereePoints));
        } else if (referralPoints > 0) {
            showDialog3(DataBufferCollectRewardDialog.newInstance(DialogType.DataBufferCollectReferralRewardDialog, referralPoints));
        }
    }

    private void refreshViews() {
        if (dataBufferFragment != null) {
            dataBufferFragment.refresh();
        }
    }
}
