package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;

/**
 * Describes the methods needed for a fragment host to track child dialogs.
 */
public interface DialogListener {
    void addDialogListener(BaseDialogFragment fragment);

    void removeDialogListener(BaseDialogFragment fragment);

    /**
     * Called when a tracked child dialog fragment is dismissed.
     */
    void notifyDialogDismissed(BaseDialogFragment fragment);
}
