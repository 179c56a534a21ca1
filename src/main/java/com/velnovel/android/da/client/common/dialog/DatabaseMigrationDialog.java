/*
 * Shows a full-screen, untitled dialog with a progress bar and a percentage label, which repeated
 * setProgress calls move forward. The views are looked up once in onCreateDialog and kept in
 * fields, so setProgress works only after the dialog has been created.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.view.CustomTextView;

public final class DatabaseMigrationDialog extends BaseDialogFragment {

    private ProgressBar progressBar;
    private CustomTextView percentageText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.database_migration_dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        percentageText = (CustomTextView) dialog.findViewById(R.id.progress_percentage);
        // Starts the display at zero, so the label reads "0%" before the first update arrives.
        setProgress(0);

        return dialog;
    }

    /**
     * The value goes to the bar unchanged and is printed as a whole number, so 42 shows "42%". The
     * doubled percent sign in the format gives a literal %.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentageText.setText(String.format("%d%%", progress));
    }
}
