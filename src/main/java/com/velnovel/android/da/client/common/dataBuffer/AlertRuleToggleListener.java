package com.velnovel.android.da.client.common.databuffer;

import android.view.View;
import android.widget.CheckBox;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

/**
 * Listener for when an alert rule is toggled by the user
 */
final class AlertRuleToggleListener implements View.OnClickListener {
    /**
     * The fragment this listener is handling
     */
    final AlertRulesFragment fragment;

    AlertRuleToggleListener(AlertRulesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // This is the tag set in populateRules, always an IAlertRule for these rows.
        IAlertRule rule = (IAlertRule) view.getTag();

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Clicking the row flips the checkbox by hand. The new state is then passed to the
        // delegate.
        checkBox.setChecked(!checkBox.isChecked());

        fragment.delegate.setAlertRuleEnabled(rule, checkBox.isChecked());
    }
}
