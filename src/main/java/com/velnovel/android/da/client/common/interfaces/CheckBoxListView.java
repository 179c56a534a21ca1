/*
 * Declares a list of AppRuleEntry items and a method that binds a CheckBox to a list position.
 */
package com.velnovel.android.da.client.common.interfaces;

import android.widget.CheckBox;

import com.velnovel.android.da.client.common.data.AppRuleEntry;

import java.util.List;

public interface CheckBoxListView {
    List<AppRuleEntry> getAppRuleEntries();
    void bindCheckBox(int position, CheckBox checkBox);
}
