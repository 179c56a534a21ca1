/*
 * Toggles the fragment's edit mode, reading the current state from the adapter's editMode flag.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

public final class EditToggleListener implements View.OnClickListener
{
    final ZeroRatedTimeFragment fragment;

    public EditToggleListener(ZeroRatedTimeFragment fragment) {this.fragment = fragment;}

    @Override
    public void onClick(View view) {
        fragment.setEditMode(!fragment.adapter.editMode);
    }
}
