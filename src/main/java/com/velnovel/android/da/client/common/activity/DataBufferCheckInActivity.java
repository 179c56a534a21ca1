/*
 * Runs the data-buffer check-in screen. It hosts a CheckInFragment and answers that fragment's
 * listener calls (CheckInMilestonesView, PendingPointsView) from the database and data-buffer
 * managers. It also reacts on the main thread to EventBus results for check-in, milestone get and
 * collect, status sync, and pending-points collection. Each result updates a few fields and then
 * calls refreshViews, which pushes the current state into the fragment's views. Two OneShotGate
 * subclasses carry collected points from an event handler to the fragment, which reads them
 * through getCheckInListener and getCheckInTimer. onPause disarms both gates and clears the
 * treasure-chest and pending-milestone helpers, so none of that state survives into the next
 * resume.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.adapters.CheckInAdapter;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.OneShotGate;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectPendingEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferGetMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserStatusEvent;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.TreasureChestDialog;
import com.velnovel.android.da.client.common.databuffer.CheckInFragment;
import com.velnovel.android.da.client.common.interfaces.CheckInMilestonesView;
import com.velnovel.android.da.client.common.interfaces.PendingPointsView;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataBufferCheckInActivity extends BaseDataBufferActivity implements PendingPointsView, CheckInMilestonesView {

    // Instance variables.
    private CheckInFragment checkInFragment;

    // Gate variables
    private PendingPointsState pendingPointsState = new PendingPointsState();
    /**
     * Armed with the collected points by onCollectMilestoneEvent. Its milestoneId is set
     * separately by addMilestone for every non-hidden milestone.
     */
    private MilestoneCollectState milestoneState = new MilestoneCollectState();

    // Helpers
    private CheckInMilestoneItem pendingMilestone;
    /**
     * Set once the treasure-chest dialog registers through addDialogListener and cleared in
     * onPause. While it is true, refreshMilestones will not open another chest.
     */
    private boolean treasureChestOpened = false;

    // Gate class
    public final class PendingPointsState extends OneShotGate {
        /**
         * Filled from event.pendingPoints when a collect_pending_milestone result succeeds while
         * the chest dialog is current.
         */
        public int points;
    }

    public final class MilestoneCollectState extends OneShotGate {
        public int points;
        public int milestoneId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApiProvider.getInstance().getDataBufferManager().markCollected(null);

        // Add the screen!
        checkInFragment = new CheckInFragment();
        // refreshViews checks isAdded, so refreshes that arrive before this fragment is attached
        // do nothing.
        addFragment(checkInFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Force UI refresh, whichever has been updated.
        refreshViews();

        // Track analytics screen view.
        AnalyticsHelper.startPage(this, Screen.DataBufferCheckIn);
    }

    @Override
    protected void onPause() {
        // Force gates to reset.
        super.onPause();
        // Points armed but not yet consumed are dropped here, and the chest flag is reset so
        // refreshMilestones may open a chest again after the next resume.
        pendingPointsState.armed = false;
        milestoneState.armed = false;
        treasureChestOpened = false;
        pendingMilestone = null;

        // Track analytics screen end.
        AnalyticsHelper.endPage(this, Screen.DataBufferCheckIn);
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
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInEvent(DataBufferCheckInEvent event) {
        // -1 means no toast. The referral-dialog branch leaves it at -1 so only the dialog
        // appears.
        int strResId = -1;
        if (event.isSuccessful()) {
            // Only streakDay 1 is handled as a success. Any other value on a successful event
            // still shows the unknown-error message.
            switch (event.streakDay) {
                case 1:
                    int checkinCount = getTotalCount();
                    // Every fifth check-in can offer the referral dialog. For example,
                    // checkin_count 10 gives 10 % 5 == 0, and the dialog is chosen if a referral
                    // code is stored and referrals is above 0. A count of 0 is excluded by the
                    // first test.
                    boolean referralPool = checkinCount > 0 && checkinCount % 5 == 0;
                    referralPool = referralPool && !ApiProvider.getInstance().getDatabaseManager().getString("referral_code", "").isEmpty();
                    referralPool = referralPool && ApiProvider.getInstance().getDatabaseManager().getInt("referrals", 0) > 0;

                    if (!referralPool) {
                        strResId = R.string.DataBuffer_CheckIn_Success;
                    } else {
                        showDialogOfType(DialogType.DataBufferShareReferralCodeDialog);
                    }
                    break;
                default:
                    strResId = R.string.DataBuffer_CheckIn_Error_Unknown;
                    break;
            }
        } else {
            strResId = R.string.Notification_Error_SomethingWentWrongMessage;
        }

        if (strResId != -1) {
            Toast.makeText(this, getString(strResId), Toast.LENGTH_LONG).show();
        }

        // The views are refreshed whether the check-in succeeded or failed.
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMilestoneEvent(DataBufferGetMilestoneEvent event) {
        int strResId = -1;

        if (event.isSuccessful()) {
            // milestoneType 1 is the only type handled. Any other type on a successful event gives
            // the collect error toast.
            switch (event.milestoneType) {
                case 1: {
                    // Get the dialog (or fail)
                    TreasureChestDialog treasureChest = getTreasureChestDialog();
                    if (treasureChest != null) {
                        treasureChest.showPoints(event.milestonePoints);
                    } else {
                        showDialog3(TreasureChestDialog.newInstance(event.milestonePoints));
                    }
                    break;
                }
                default:
                    strResId = R.string.DataBuffer_CheckInCollect_Error_Unknown;
                    break;
            }
        } else {
            strResId = R.string.Notification_Error_SomethingWentWrongMessage;
        }

        if (strResId != -1) {
            Toast.makeText(this, getString(strResId), Toast.LENGTH_LONG).show();
        }

        // Once a result arrives, clearPendingPoints no longer re-adds the milestone.
        pendingMilestone = null;

        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectMilestoneEvent(DataBufferCollectMilestoneEvent event) {
        int strResId = -1;

        if (event.isSuccessful()) {
            switch (event.milestoneType) {
                case 1: {
                    // The fragment picks these points up on its next getCheckInListener call. The
                    // milestoneId recorded earlier by addMilestone is left unchanged.
                    milestoneState.armed = true;
                    milestoneState.points = event.milestonePoints;
                    break;
                }
                default:
                    strResId = R.string.DataBuffer_CheckInCollect_Error_Unknown;
                    break;
            }
        } else {
            strResId = R.string.Notification_Error_SomethingWentWrongMessage;
        }

        if (strResId != -1) {
            Toast.makeText(this, getString(strResId), Toast.LENGTH_LONG).show();
        }

        pendingMilestone = null;

        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBufferCheckInMilestoneSync(DataBufferCheckInMilestoneEvent event) {
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBalanceEvent(DataBufferUserStatusEvent event) {
        // Because the subscription is sticky, a status event posted before registration is still
        // delivered. It is then removed so that later registrations do not receive it again.
        refreshViews();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPendingPointsCollected(DataBufferCollectPendingEvent event) {
        // Only results tagged collect_pending_milestone count, and only while the chest is the
        // current dialog. Otherwise the result is ignored and the gate stays disarmed.
        if (event.pendingId != null && event.pendingId.equals("collect_pending_milestone")) {
            TreasureChestDialog treasureChest = getTreasureChestDialog();
            if (treasureChest != null) {
                if (event.isSuccessful()) {
                    // The gate is armed before the chest is dismissed, so the points are already
                    // waiting when views refresh afterwards.
                    pendingPointsState.armed = true;
                    pendingPointsState.points = event.pendingPoints;
                    treasureChest.dismiss();
                } else {
                    // On failure the chest stays open, is set back through setRedeemState(true,
                    // false), and a short retry toast is shown.
                    treasureChest.setRedeemState(true, false);
                    Toast.makeText(this, getString(R.string.Notification_Error_PleaseTryAgain), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //endregion

    //region CheckInMilestonesView
    @Override
    public final List<CheckInMilestoneItem> getAllMilestones() {
        return ApiProvider.getInstance().getDatabaseManager().getAllMilestones();
    }

    @Override
    public final int getCompletedCount() {
        // This reads the stored balance, not a check-in count. Both this getter and getTotalCount
        // default to 0 when the key is unset.
        return ApiProvider.getInstance().getDatabaseManager().getInt("data_buffer_balance", 0);
    }

    @Override
    public final int getTotalCount() {
        return ApiProvider.getInstance().getDatabaseManager().getInt("checkin_count", 0);
    }

    @Override
    public final boolean isCheckedIn() {
        // Reports checked-in when the data-buffer manager's count is zero.
        return ApiProvider.getInstance().getDataBufferManager().getCount() == 0;
    }

    @Override
    public final void checkIn() {
        // Checking in from the fragment simply leaves this screen through the back path.
        onBackPressed();
    }

    @Override
    public final void addMilestone(CheckInMilestoneItem item) {
        // Kept so that clearPendingPoints can re-add the milestone until a get or collect result
        // clears it.
        pendingMilestone = item;
        // Hidden milestones are removed rather than added, and their id is not recorded in
        // milestoneState.
        if (item.type.equals("hidden")) {
            ApiProvider.getInstance().getDataBufferManager().removeCheckInMilestone(item);
        } else {
            milestoneState.milestoneId = item.checkinMilestoneId;
            ApiProvider.getInstance().getDataBufferManager().addCheckInMilestone(item);
        }
    }

    @Override
    public final void undoCheckIn() {
        // This adds the same call_checkin item that isCheckInToday tests for.
        ApiProvider.getInstance().getDataBufferManager().addPendingId("call_checkin");
    }

    @Override
    public final boolean isCheckInToday() {
        return ApiProvider.getInstance().getDataBufferManager().hasItem("call_checkin");
    }

    @Override
    public final boolean canCheckIn() {
        // refreshViews ORs this with hasReward to set the adapter's collecting flag.
        return ApiProvider.getInstance().getDataBufferManager().hasItem("call_checkin_milestones") || ApiProvider.getInstance().getDataBufferManager().hasItem("call_user_status");
    }

    @Override
    public final boolean hasReward() {
        return ApiProvider.getInstance().getDataBufferManager().hasItem("call_collect_checkin_milestone") || ApiProvider.getInstance().getDataBufferManager().hasItem("call_get_checkin_milestone");
    }

    @Override
    public final void refreshMilestones() {
        // A chest is opened only when no dialog is showing, no chest has opened since the last
        // pause, and neither a user-status call nor a pending collect is outstanding.
        boolean canCheck = !dialogShowing && !treasureChestOpened;
        canCheck = canCheck && !ApiProvider.getInstance().getDataBufferManager().hasItem("call_user_status");
        canCheck = canCheck && !ApiProvider.getInstance().getDataBufferManager().hasItem("collect_pending_milestone");

        if (canCheck) {
            // Show the new treasure chest.
            List<PendingPoints> oldMilestones = ApiProvider.getInstance().getDatabaseManager().getPendingPoints("checkin_milestone");
            // An empty list of stored checkin_milestone points opens nothing.
            if (oldMilestones.size() > 0) {
                showDialog3(TreasureChestDialog.newInstance(oldMilestones, null));
            }
        }
    }

    @Override
    public final MilestoneCollectState getCheckInListener() {
        // consume is called on each read, and its OneShotGate result is cast back to the subclass.
        return (MilestoneCollectState) milestoneState.consume();
    }

    @Override
    public final PendingPointsState getCheckInTimer() {
        return (PendingPointsState) pendingPointsState.consume();
    }

    @Override
    public final android.support.v4.view.OnApplyWindowInsetsListener getCheckInView() {
        return getInsetsListener();
    }
    //endregion

    //region PendingPointsView
    @Override
    public final void clearPendingPoints() {
        // The milestone is re-added only while no get or collect result has cleared
        // pendingMilestone since addMilestone.
        if (pendingMilestone != null) {
            ApiProvider.getInstance().getDataBufferManager().addCheckInMilestone(pendingMilestone);
        }
    }

    @Override
    public final void addPendingPoints(List<PendingPoints> pointsList) {
        // Saved under the collect_pending_milestone tag, the same one that
        // onPendingPointsCollected and refreshMilestones check.
        ApiProvider.getInstance().getDataBufferManager().savePendingPoints(pointsList, "collect_pending_milestone");
    }
    //endregion

    @Override
    public final void removeDialogListener(BaseDialogFragment dialogFragment) {
        super.removeDialogListener(dialogFragment);
        switch (dialogFragment.getDialogType()) {
            case DataBufferShareReferralCodeDialog:
                // For the share-referral dialog, this callback dismisses it, opens the share
                // screen and records the accept event.
                dialogFragment.dismiss();

                Intent intent = new Intent(this, DataBufferShareReferralActivity.class);
                startActivity(intent);

                AnalyticsHelper.trackEvent(this, AnalyticsEvent.AcceptShareReferralDialog);
                break;
            default:
                break;
        }
    }

    @Override
    public final void addDialogListener(BaseDialogFragment dialogFragment) {
        super.addDialogListener(dialogFragment);
        switch (dialogFragment.getDialogType()) {
            case DataBufferShareReferralCodeDialog:
                // For the same dialog type, registration records the dismiss event.
                AnalyticsHelper.trackEvent(this, AnalyticsEvent.DismissShareReferralDialog);
                break;
            case DataBufferTreasureChestDialog:
                // Opening a chest cancels any outstanding pending-points collect call and blocks
                // refreshMilestones from opening another chest.
                ApiProvider.getInstance().getDataBufferManager().cancelCall("collect_pending_milestone");
                treasureChestOpened = true;
                break;
            default:
                break;
        }
        refreshViews();
    }

    private void refreshViews() {
        // Does nothing until the fragment exists and is attached.
        if (this.checkInFragment != null) {
            CheckInFragment checkInFragment = this.checkInFragment;
            if (checkInFragment.isAdded()) {
                checkInFragment.setCheckInDone(checkInFragment.listener.isCheckInToday());
                // While a check-in or reward call is outstanding, progress and milestone rebinding
                // below are skipped.
                checkInFragment.adapter.collecting = checkInFragment.listener.canCheckIn() || checkInFragment.listener.hasReward();
                // The check-in versus "another time" buttons and the day count are only updated
                // while today's check-in is not done.
                if (!checkInFragment.checkInDone) {
                    if (checkInFragment.listener.isCheckedIn()) {
                        checkInFragment.checkInButton.setVisibility(View.VISIBLE);
                        checkInFragment.anotherTimeButton.setVisibility(View.GONE);
                    } else {
                        checkInFragment.checkInButton.setVisibility(View.GONE);
                        checkInFragment.anotherTimeButton.setVisibility(View.VISIBLE);
                    }
                    checkInFragment.daysText.setText(Integer.toString(checkInFragment.listener.getTotalCount()));
                }
                // Rebind the progress and milestones only once nothing is loading any more.
                if (!checkInFragment.adapter.collecting) {
                    checkInFragment.bindProgress();
                    checkInFragment.refreshCheckIn();
                }
                // While the fragment is animating, the balance text and the milestone check that
                // can open a chest are both deferred.
                if (!checkInFragment.animating) {
                    checkInFragment.balanceText.setText(Integer.toString(checkInFragment.listener.getCompletedCount()));
                    checkInFragment.listener.refreshMilestones();
                }
                CheckInAdapter milestoneAdapter = checkInFragment.adapter;
                // The milestones are always reloaded and the adapter notified, even while
                // collecting or animating.
                checkInFragment.getMilestones();
                milestoneAdapter.notifyDataSetChanged();
            }
        }
    }

    private TreasureChestDialog getTreasureChestDialog() {
        TreasureChestDialog dialog = null;
        final DialogType dialogType = DialogType.DataBufferTreasureChestDialog;

        // If the current dialog is the TreasureChest, cast it and show.
        if (dialogShowing && getCurrentDialog().getDialogType().equals(dialogType)) {
            dialog = (TreasureChestDialog) getCurrentDialog();
        }

        return dialog;
    }
}
