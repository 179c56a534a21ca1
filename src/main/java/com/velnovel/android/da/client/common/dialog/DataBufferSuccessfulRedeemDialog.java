/*
 * Full-width, vertically centred dialog confirming a successful redemption. It is closed by its
 * got-it button rather than by outside touches. onDismiss clears every callback and message queued
 * on the fragment's Handler.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.velnovel.android.da.R;

public final class DataBufferSuccessfulRedeemDialog extends BaseDialogFragment {

    /**
     * Created with the fragment and bound to the Looper of the thread that constructs it.
     */
    private Handler handler = new Handler();

    private LayoutInflater layoutInflater;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows onAttach, so getActivity is non-null here.
        this.layoutInflater = getActivity().getLayoutInflater();
    }

    @Override
    public final Dialog onCreateDialog(Bundle b) {
        dialog = super.onCreateDialog(b);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_buffer_succesfull_redeem);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.btn_gotit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss below, which also reports the fragment to the delegate
                // through the base class.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handler.removeCallbacksAndMessages(null); // Remove any pending posts of callbacks and sent messages whose obj is token. If token is null, all callbacks and
                                                  // messages will be removed.
    }
}
