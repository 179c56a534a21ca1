/*
 * Full-width, vertically centred dialog announcing a promotional update, with an optional message
 * and an update button. newInstance puts the message in the arguments, and onCreateDialog shows it
 * only when it is non-empty. Tapping update calls onUpdateClicked, which passes the fragment to
 * the delegate's removeDialogListener without dismissing. Touching outside the dialog does not
 * close it.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnovel.android.da.R;

public final class DataBufferPromotionalUpdateDialog extends BaseDialogFragment {
    private static final String ARG_MESSAGE = "arg_message";

    public static DataBufferPromotionalUpdateDialog newInstance(String message) {
        final DataBufferPromotionalUpdateDialog instance =
            (DataBufferPromotionalUpdateDialog) BaseDialogFragment.createWithOrientation(DialogType.DataBufferPromotionalUpdateDialog, 1, null);

        final Bundle bundle = instance.getArguments();
        bundle.putString(ARG_MESSAGE, message);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle b) {
        dialog = super.onCreateDialog(b);
        // Stays empty when the key is absent, which leaves the layout's own body text in place.
        String bodyText = "";
        if (getArguments() != null && getArguments().containsKey(ARG_MESSAGE)) {
            // getString yields null when null was stored, hence the null check below.
            bodyText = getArguments().getString(ARG_MESSAGE);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_buffer_promo_update);
        // FLAG_FULLSCREEN hides the status bar while this dialog window is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // Only outside touches stop cancelling; whether the back key cancels is governed
        // separately by setCancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final View updateBtn = dialog.findViewById(R.id.btn_update);

        if (bodyText != null && !bodyText.isEmpty()) {
            TextView bodyTextView = (TextView) dialog.findViewById(R.id.body_text);
            bodyTextView.setText(bodyText);
        }

        dialog.findViewById(R.id.btn_update).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClicked();
            }
        });

        return dialog;
    }

    /**
     * Does nothing when the host activity is not a DialogListener.
     */
    public final void onUpdateClicked() {
        if (delegate != null) {
            delegate.removeDialogListener(this);
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
