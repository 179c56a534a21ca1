/*
 * Confirmation dialog for redeeming one data buffer store item, whose price and title are
 * formatted into a description. newInstance stores the StoreItem as a Parcelable argument, and
 * onCreateDialog reads it back and fills the layout. Redeem passes the fragment to the delegate's
 * removeDialogListener and leaves the dialog open. Cancel reports through notifyDialogDismissed
 * and then dismisses. Both do nothing without a delegate.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

/**
 * Dialog asking the user to confirm redeeming an item of the data buffer store.
 */
public final class DataBufferRedeemDialog extends BaseDialogFragment implements OnClickListener {

    private static final String ARG_ITEM = "argument.store.item";

    /**
     * Filled in onCreateDialog from the arguments.
     */
    private StoreItem storeItem;

    public static DataBufferRedeemDialog newInstance(final StoreItem storeItem) {
        final DataBufferRedeemDialog instance = (DataBufferRedeemDialog) BaseDialogFragment.createWithOrientation(DialogType.DataBufferRedeemDialog, 1, null);

        final Bundle bundle = instance.getArguments();
        bundle.putParcelable(ARG_ITEM, storeItem);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle b = getArguments();
    }

    @Override
    public final Dialog onCreateDialog(Bundle b) {

        dialog = super.onCreateDialog(b);

        // Re-read on every dialog creation, including after recreation, since the framework
        // restores the arguments.
        storeItem = getArguments().getParcelable(ARG_ITEM);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_buffer_redeem);

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Items of type "data" get the data description, all others the credit description
        final String description = storeItem.type.equals("data") ?
                getString(R.string.DataBuffer_Store_ItemDialog_Data_Description, String.valueOf(storeItem.price), storeItem.title)
                : getString(R.string.DataBuffer_Store_ItemDialog_Credit_Description, String.valueOf(storeItem.price), storeItem.title);

        // The price is passed as text, so a price of 500 becomes "500", followed by the title, in
        // whichever format string the item type selected.
        TextView bodyText = (TextView) dialog.findViewById(R.id.body_text);
        bodyText.setText(description);

        final TextView redeemButton = (TextView) dialog.findViewById(R.id.redeem);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);

        redeemButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.redeem:
                if (delegate != null) {
                    delegate.removeDialogListener(this);
                }
                break;
            // Cancel notifies the delegate before dismissing; the dismissal then also runs
            // onDismiss, which reports the fragment again through addDialogListener.
            case R.id.cancel:
                if (delegate != null) {
                    delegate.notifyDialogDismissed(this);
                    // Dismissal sits inside the delegate check, so without a delegate cancel
                    // leaves the dialog open.
                    dialog.dismiss();
                }
                break;
        }
    }
}
