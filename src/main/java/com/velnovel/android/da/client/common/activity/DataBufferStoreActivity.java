/*
 * Shows the data buffer store: a toolbar balance, a StoreFragment listing items, and a progress
 * message that depends on which data buffer manager calls are pending. The activity is the
 * StoreItemsView for the fragment and answers its queries from the database manager and the data
 * buffer manager. Picking an item saves it in selectedItem and opens a redeem dialog. Confirming
 * the dialog calls removeDialogListener, which starts the redeem. Redeem, store sync and user
 * status events arrive through EventBus on the main thread, and each one ends in refreshState or a
 * progress message.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.adapters.StoreAdapter;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.StoreFragment;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRedeemEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferStoreEvent;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserStatusEvent;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DataBufferRedeemDialog;
import com.velnovel.android.da.client.common.interfaces.StoreItemsView;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataBufferStoreActivity extends BaseDataBufferActivity implements StoreItemsView {

    /**
     * Instance of the {@link StoreFragment}
     */
    private StoreFragment      storeFragment;

    /**
     * View related variables
     */
    private TextView           balanceView;

    /**
     * Set in addStoreItem and passed to the manager in removeDialogListener; it is null until an
     * item has been picked.
     */
    private StoreItem          selectedItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ApiProvider.getInstance().getDataBufferManager().isCollecting();

        // Get the view that holds the databuffer balance.
        this.balanceView = (TextView) findViewById(R.id.data_buffer_balance);

        // Set the onclick listener of the balance view to go to the info page.
        this.balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The extra selects the PointsSystem variant of the info page, which then slides
                // in from the bottom with no exit animation for this screen.
                final Intent intent = new Intent(DataBufferStoreActivity.this,
                        DataBufferInfoPageActivity.class);
                intent.putExtra("info.page.type",
                        DataBufferInfoPageActivity.InfoPageType.PointsSystem);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, 0);
            }
        });

        // refreshState only touches this fragment once isAdded() is true, because the add done
        // here may not be attached yet when the first refresh runs.
        this.storeFragment = new StoreFragment();
        addFragment(this.storeFragment);

        // Initialize Datbuffer balance here.
        this.balanceView.setText(Integer.toString(getItemCount()));
    }


    @Override
    protected void onResume() {

        super.onResume();
        // Re-reads the balance and the pending-call state each time the screen returns to the
        // foreground.
        refreshState();

        // Paired with endPage in onPause, so each visible stretch of the screen is tracked as one
        // page view.
        AnalyticsHelper.startPage(this, Screen.DataBufferStore);
    }


    @Override
    protected void onPause() {

        super.onPause();
        AnalyticsHelper.endPage(this, Screen.DataBufferStore);
    }


    @Override
    protected final int getToolbarLayoutId() {

        return R.layout.toolbar_with_databuffer_balance;
    }


    @Override
    protected final int getTitleResId() {

        return R.string.Title_DataBufferStore;
    }


    /**
     * Configures the state of the app based on the store buffer state and databuffer balance.
     */
    private void refreshState() {

        // The balance comes from getItemCount, which reads "data_buffer_balance" and gives 0 when
        // nothing is stored.
        this.balanceView.setText(String.valueOf(getItemCount()));
        if (this.storeFragment != null) {
            StoreFragment storeFragment = this.storeFragment;
            if (storeFragment.isAdded()) {
                // Example: if "call_order" is pending the message is the redeeming text, even when
                // "call_store" is also pending. If only "call_store" is pending it is the
                // updating-balance text. If neither is pending the progress is hidden.
                final boolean isStoreOpen = storeFragment.listener.isStoreOpen();
                final boolean isStoreLoaded = storeFragment.listener.isStoreLoaded();

                if (!isStoreOpen && !isStoreLoaded) {
                    storeFragment.showProgress(false, null);
                }
                else {
                    String message = storeFragment
                            .getString((isStoreOpen ? R.string.DataBuffer_Store_Redeeming_Item
                                    : R.string.DataBuffer_Store_Updating_Balance));
                    storeFragment.showProgress(true, message);
                }

                // Runs only on the first refresh after content appears: it reveals the content and
                // seeds adapter.userPoints once, and later refreshes skip this block.
                if (!storeFragment.contentShown) {
                    storeFragment.setContentShown(true);
                    StoreAdapter adapter = storeFragment.adapter;
                    adapter.userPoints = adapter.listener.getVisibleCount();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedeemEvent(DataBufferRedeemEvent event) {

        final int redeemResponseCode;
        if (event.isSuccessful()) {
            // Maps the redeem code to a message resource, with -1 meaning success and no toast.
            // Code 6 and any unlisted value fall to the generic retry message.
            switch (event.redeemPoints) {
                case 1:
                    // REDEEM_SUCCESS
                    final Intent intent = new Intent(this, DataBufferActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("argument_redeem", true);
                    startActivity(intent);
                    finish();

                    getPhoenixHelper()
                            .syncSendCheckInWithReason(
                                    CheckInReasonEnum.DataBufferRedeemSuccess);

                    redeemResponseCode = -1;
                    break;

                case 2:
                    // REDEEM_INSUFFICIENT_POINTS
                    redeemResponseCode = R.string.DataBuffer_Store_Redeem_Insufficient_Points;
                    break;

                case 3:
                    // REDEEM_3RD_PARTY_ERROR
                    redeemResponseCode = R.string.DataBuffer_Store_Redeem_3rdParty_Error;
                    break;

                case 4:
                    // REDEEM_ITEM_UNAVAILABLE
                    redeemResponseCode = R.string.DataBuffer_Store_Redeem_Item_Unavailable;
                    break;

                case 5:
                    // REDEEM_MAX_REDEEM_LIMIT
                    redeemResponseCode = R.string.DataBuffer_Store_Redeem_Max_Redeem_Limit;
                    break;

                case 7:
                    // REDEEM_DAILY_REDEEM_LIMIT
                    redeemResponseCode = R.string.DataBuffer_Store_Daily_Redeem_Limit_Reached;
                    break;

                default:
                    // REDEEM_FAILED
                    redeemResponseCode = R.string.Notification_Error_PleaseTryAgain;
                    break;
            }
        }
        else {
            // The event itself reports failure, so its redeem code is not read.
            redeemResponseCode = R.string.Notification_Error_SomethingWentWrongMessage;
        }

        // -1 is only a marker for "no toast" here and is never passed to getString.
        if (-1 != redeemResponseCode) {
            Toast toast = Toast.makeText(this, getString(redeemResponseCode), Toast.LENGTH_LONG);
            toast.show();
        }

        // While a user status call is in progress, show that the balance is being updated.
        if (ApiProvider.getInstance().getDataBufferManager()
                .hasItem("call_user_status")) {
            if (storeFragment != null) {
                storeFragment
                        .showProgress(true, getString(R.string.DataBuffer_Store_Updating_Balance));
            }
        }
        else {
            refreshState();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBufferStoreSync(DataBufferStoreEvent event) {
        refreshState();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserStatusEvent(DataBufferUserStatusEvent event) {
        refreshState();
    }


    @Override
    public final void addStoreItem(StoreItem item) {

        this.selectedItem = item;
        // The dialog's confirmation comes back through removeDialogListener, which redeems the
        // item stored here.
        showDialog3(DataBufferRedeemDialog.newInstance(item));
    }


    @Override
    public final List<StoreItem> getAllStoreItems() {

        return ApiProvider.getInstance().getDatabaseManager().getAllStoreItems();
    }


    @Override
    public final int getItemCount() {

        return ApiProvider.getInstance().getDatabaseManager().getInt("data_buffer_balance", 0);
    }


    @Override
    public final boolean isStoreOpen() {

        // True while the manager holds a "call_order" entry; refreshState treats this as a redeem
        // in progress.
        return ApiProvider.getInstance().getDataBufferManager()
                .hasItem("call_order");
    }


    @Override
    public final boolean isStoreLoaded() {

        return ApiProvider.getInstance().getDataBufferManager()
                .hasItem("call_store");
    }


    @Override
    public final String getStoreTitle() {

        // The store title is the stored "referral_code", or an empty string when none is stored.
        return ApiProvider.getInstance().getDatabaseManager()
                .getString("referral_code", "");
    }


    @Override
    public final int getSelectedIndex() {

        // Reads the stored "referrals" value and gives 4 when it is absent.
        return ApiProvider.getInstance().getDatabaseManager()
                .getInt("referrals", 4);
    }


    @Override
    public final void removeDialogListener(BaseDialogFragment e) {

        // Uses storeFragment, which onCreate creates. The progress is shown before the item is
        // handed to the manager, and the dialog is dismissed last.
        storeFragment.showProgress(true, getString(R.string.DataBuffer_Store_Redeeming_Item));
        ApiProvider.getInstance().getDataBufferManager().addStoreItem(selectedItem);
        e.dismiss();
    }
}
