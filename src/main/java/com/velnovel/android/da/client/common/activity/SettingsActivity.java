/*
 * Builds the settings screen from several section fragments and serves as the RegionPlanState that
 * those sections read and write through. onCreate adds the sections and restores a saved scroll
 * offset. Once the engine is bound, updateTotals pushes stored values into the sections' widgets
 * and builds the region popup for plan recommendations. The getters and setters map each toggle
 * onto engine preferences, the global or local preference stores, and check-ins sent with a
 * reason. Turning off the persistent notification or reporting can open a dialog instead, and
 * dialog removal or dismissal finishes that change.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ScrollView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.PlanData;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.databuffer.AdvancedSettingsFragment;
import com.velnovel.android.da.client.common.databuffer.PlanNotificationSettingsFragment;
import com.velnovel.android.da.client.common.databuffer.PersistentNotificationSection;
import com.velnovel.android.da.client.common.databuffer.PlanRecommendationSection;
import com.velnovel.android.da.client.common.databuffer.RegionDropdownClickListener;
import com.velnovel.android.da.client.common.databuffer.WifiAlignmentFragment;
import com.velnovel.android.da.client.common.events.EventTracker;
import com.velnovel.android.da.client.common.interfaces.RegionPlanState;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;

import java.util.List;

/**
 * The settings activity
 */
public class SettingsActivity extends DrawerActivity implements RegionPlanState {

    private PersistentNotificationSection persistentNotificationSection;
    private PlanNotificationSettingsFragment planNotificationSettings;
    private AdvancedSettingsFragment advancedSettingsFragment;
    private WifiAlignmentFragment wifiAlignmentFragment;
    /**
     * Stays null unless planRecommendationIsAvailable returned true, either in onCreate or in a
     * later bound updateTotals, which creates it the first time it is needed.
     */
    private PlanRecommendationSection planRecommendationSection;
    private ScrollView scrollView;

    /**
     * Fetched on the first getAvailableRegions call and then reused; if the fetch returns null,
     * the next call fetches again.
     */
    private List<AvailableRegion> availableRegions;
    /**
     * Boxed so that null can mean the global preference has not been read yet.
     */
    private Boolean planMatcherNotificationEnabled;

    private boolean sharedPlanActive;

    /**
     * Both refer to the private mdm_preferences file, and only the data-disabled message flag goes
     * through them.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * When true, the next onResume or onPause skips its page start or end call. Each of them
     * resets the flag to false afterward, so it covers only one callback.
     */
    private boolean suppressPageTracking = false;

    /**
     * Static values passed into the superclass by the no-argument constructor.
     */
    private static boolean hasSidebar = true;
    private static boolean showDrawerMenu = true;

    public SettingsActivity() {
        // Fixed title, sidebar and drawer flags and the list layout. The progress bar is enabled
        // for the loading state driven by reloadUsage and updateTotals.
        super(R.string.More_Settings, hasSidebar, showDrawerMenu, R.layout.phone_layout_list_view, true);
        hasProgressBar = true;
    }
    /**
     * Passes only the layout flag on, so the title, sidebar and progress-bar settings of the
     * no-argument constructor are not applied here.
     */
    public SettingsActivity(boolean newLayout){
        super(newLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        preferences = this.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
        preferencesEditor = this.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).edit();

        persistentNotificationSection = PersistentNotificationSection.newInstance();
        planNotificationSettings = new PlanNotificationSettingsFragment();
        advancedSettingsFragment = new AdvancedSettingsFragment();
        wifiAlignmentFragment = new WifiAlignmentFragment();
        addFragment(persistentNotificationSection);
        addFragment(planNotificationSettings);
        addFragment(wifiAlignmentFragment);
        addFragment(advancedSettingsFragment);
        if ( planRecommendationIsAvailable() ) {
            planRecommendationSection = new PlanRecommendationSection();
            addFragment(planRecommendationSection);
        }

        if(getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            //Scroll to user's old location if moving back to Settings from other screen
            if(bundle.containsKey("BundleKeyScrollY") && bundle.getInt("BundleKeyScrollY") > 0){
                // Runs the pending fragment adds now so the sections are in the view tree before
                // the saved offset is applied.
                getSupportFragmentManager().executePendingTransactions();
                final int scrollY = bundle.getInt("BundleKeyScrollY");
                // Scrolling waits for the next layout pass, since before layout the content has no
                // height and scrollTo would be clamped. The listener removes itself so later
                // layouts do not jump back. An offset of 0 or a missing key skips this step.
                scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        scrollView.scrollTo(0, scrollY);
                        scrollView.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
    }

    @Override
    protected final void onPlanDataChanged() {
        super.onPlanDataChanged();

        // Skips the refresh while the section has not been created yet.
        if(persistentNotificationSection != null){
            persistentNotificationSection.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!suppressPageTracking) {
            AnalyticsHelper.startPage(this, Screen.Settings);
        }
        suppressPageTracking = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sends any queued analytics events before the page is ended.
        EventTracker.queue.flush();

        if(!suppressPageTracking) {
            AnalyticsHelper.endPage(this, Screen.Settings);
        }
        suppressPageTracking = false;
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate() {
        // Reports that this screen does not need a refresh on usage updates; its widgets are
        // filled in updateTotals instead.
        return false;
    }

    @Override
    protected final void updateTotals() {
        // Every widget update here needs the engine. When it is unbound, only the loading
        // indicator is cleared at the end.
        if (isEngineBound()) {

            persistentNotificationSection.refresh();

            // Reflect the stored state of every non-mobile plan mode
            for (PlanModeTypeEnum mode : PlanModeTypeEnum.values()) {
                if (mode != PlanModeTypeEnum.Mobile) {
                    // Each mode other than Mobile gets its checkbox set from the delegate's stored
                    // state.
                    planNotificationSettings.getModeCheckBox(mode).setChecked(planNotificationSettings.delegate.isModeShownInNotification(mode));
                }
            }
            planNotificationSettings.rootView6.setVisibility(View.VISIBLE);

            advancedSettingsFragment.refreshToggles();

            boolean mobileAlignment = wifiAlignmentFragment.alignmentHost.isWifiAlignedWithPlanCycle();
            // The aligned flag means the radios take the stored value only on the first bound
            // update, so later updates do not overwrite a choice on screen. For example, if
            // isWifiAlignedWithPlanCycle returns true, cycleRadio is checked and wifiRadio is
            // unchecked.
            if (!wifiAlignmentFragment.aligned) {
                wifiAlignmentFragment.aligned = true;
                wifiAlignmentFragment.wifiRadio.setChecked(!mobileAlignment);
                wifiAlignmentFragment.cycleRadio.setChecked(mobileAlignment);
            }

            // The engine is not bound yet in onCreate, so the section is added here the first time.
            if ( planRecommendationIsAvailable() ) {
                if (planRecommendationSection == null) {
                    planRecommendationSection = new PlanRecommendationSection();
                    addFragment(planRecommendationSection);
                    // Commits the add at once so the section's views exist before rootView and its
                    // children are used below.
                    getSupportFragmentManager().executePendingTransactions();
                }
                showFragment(planRecommendationSection);
                PlanRecommendationSection section = planRecommendationSection;
                // Fills the section from planState: the notify checkbox, the dropdown label from
                // the selected region's name, and the region list.
                section.notifyCheckBox.setChecked(section.planState.isPlanMatcherNotificationEnabled());
                section.regionDropdown = (IcomoonIconButton) section.rootView.findViewById(R.id.dropdown);
                section.selectedRegion = section.planState.getSelectedRegion();
                section.regionDropdown.setText(section.selectedRegion.getName());
                section.regions = section.planState.getAvailableRegions();
                View dropdown = section.regionDropdown;
                List<AvailableRegion> regions = section.regions;
                // Build the region popup menu, one item per available region
                PopupMenu menu = new PopupMenu(section.getContext(), dropdown, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);
                for (int i = 0; i < regions.size(); i++) {
                    // Each item's id and order equal its index in regions. For example, the third
                    // region gets id 2 in group regions_dropdown, and the section handles item
                    // clicks.
                    menu.getMenu().add(R.id.regions_dropdown, i, i, regions.get(i).getName());
                }
                menu.setOnMenuItemClickListener(section);
                // A tap on the dropdown is handed to RegionDropdownClickListener together with the
                // built menu.
                dropdown.setOnClickListener(new RegionDropdownClickListener(section, menu));
                section.container.setVisibility(View.VISIBLE);
            }

            // Cached for setReportingEnabled. It stays false until the first bound update.
            sharedPlanActive = syncGetIsSharedPlanActive();

        }
        // Runs whether or not the engine was bound, which ends the loading state that reloadUsage
        // started.
        setUsageLoading(false);
    }

    @Override
    protected final void reloadUsage() {
        super.reloadUsage();
        // Loading is shown after the superclass has started the reload; updateTotals later clears
        // it.
        setUsageLoading(true);
    }

    @Override
    public final boolean isReportingEnabled() {
        // Asks the engine on every call, unlike the cached plan-matcher flag.
        return syncGetReportingEnabled();
    }

    @Override
    public final boolean isPlanMatcherNotificationEnabled() {
        // The global preference is read once and cached, with true as the default.
        // setPlanMatcherNotificationEnabled updates the cache and the preference together.
        if(planMatcherNotificationEnabled == null) {
            planMatcherNotificationEnabled = getGlobalBoolPref( "plan_matcher_notification_enabled" ,true);
        }
        return planMatcherNotificationEnabled;
    }

    @Override
    public final boolean isDataDisabledMessageEnabled() {
        // With no stored value, the default is true below API 21 and false from 21 on.
        return preferences.getBoolean("data_disabled_msg", Build.VERSION.SDK_INT < 21);
    }

    @Override
    public final boolean areGoogleServicesSuppressed() {
        return super.areGoogleServicesSuppressed();
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean isAppNotificationsEnabled() {
        // Check whether app notifications are enabled
        return AppOpsUtil.getIsAppNotificationsEnabled( getApplicationContext() );
    }


    @Override
    public final boolean isStatusIconEnabled() {
        // Integer preferences are stored as strings; a missing key counts as 1, which means
        // enabled.
        return getIntPref("status_icon", 1) == 1;
    }

    @Override
    public final boolean isPersistentNotificationEnabled() {
        // Same rule as the status icon: it is enabled unless the stored value differs from 1.
        return getIntPref("notif_check_box_state", 1) == 1;
    }

     
    @Override
    public final void addDialogListener(BaseDialogFragment dialogListener) {
        super.addDialogListener(dialogListener);

        dialogListener.getDialogType();
    }

    @Override
    public final void removeDialogListener(BaseDialogFragment dialogListener) {
        // For the persistent-notification dialog, removal turns the notification component off and
        // sends the PersistentNotificationOff check-in.
        super.removeDialogListener(dialogListener);

        DialogType dialogType = dialogListener.getDialogType();
        if(dialogType == DialogType.PersistentNotificationDialog) {
            applyPersistentNotificationState(false);
            syncSendCheckInWithReason(CheckInReasonEnum.PersistentNotificationOff);
        }
    }

    @Override
    public final void notifyDialogDismissed(BaseDialogFragment dialogListener) {
        super.notifyDialogDismissed(dialogListener);

        DialogType dialogType = dialogListener.getDialogType();
        // For the same dialog, dismissal only refreshes the section and reports
        // PersistentNotificationOn, without writing any state.
        if(dialogType == DialogType.PersistentNotificationDialog) {
            persistentNotificationSection.refresh();
            syncSendCheckInWithReason(CheckInReasonEnum.PersistentNotificationOn);
        }
    }

    @Override
    protected final PlanData createDataKey() {
        return null;
    }

    @Override
    public final boolean isModeShownInNotification(PlanModeTypeEnum mode) {
        // Roaming reads roam_check_box_state and every other mode reads wifi_check_box_state. Only
        // the exact string "1" counts as shown, so the default "0" means hidden.
        return syncFetchPreference(mode == PlanModeTypeEnum.Roaming ? "roam_check_box_state" : "wifi_check_box_state", "0").equals("1");
    }

    @Override
    public final void setModeShownInNotification(final PlanModeTypeEnum mode, final boolean enabled) {
        // Roaming and non-roaming modes map to components the same way as in
        // isModeShownInNotification.
        syncSetPersistentNotificationState(mode == PlanModeTypeEnum.Roaming ? PersistentNotificationComponentEnum.Roaming : PersistentNotificationComponentEnum.Wifi, enabled);
    }

    @Override
    public final void setPersistentNotificationEnabled(boolean enabled) {
        // The analytics event is tracked before either branch, including when the off request goes
        // to a dialog.
        AnalyticsHelper.trackEvent(this, enabled ? AnalyticsEvent.SettingsPersNotifOn : AnalyticsEvent.SettingsPersNotifOff);

        // Turning off is not applied here; it opens the dialog, and the off state is applied when
        // that dialog's listener is removed.
        if(!enabled){
            showDialogOfType(DialogType.PersistentNotificationDialog);
        } else {
            PersistentNotificationSection section = persistentNotificationSection;
            // Dims the status icon view to 0.25 alpha when the notification checkbox is unchecked
            // and restores full alpha when it is checked.
            if (!section.notificationCheckBox.isChecked()) {
                section.statusIconView.setAlpha(0.25F);
            } else {
                section.statusIconView.setAlpha(1.0F);
            }
            applyPersistentNotificationState(enabled);
            syncSendCheckInWithReason(CheckInReasonEnum.PersistentNotificationOn);
        }
    }

    @Override
    public final void setStatusIconEnabled(boolean enabled) {
        syncSetPersistentNotificationState(PersistentNotificationComponentEnum.StatusIcon, enabled);
    }
    @Override
    public final void setPlanMatcherNotificationEnabled(final boolean enabled) {
        // The cache is set before the preference is written, so isPlanMatcherNotificationEnabled
        // sees the new value at once. A check-in is sent only when the value is enabled.
        planMatcherNotificationEnabled = enabled;
        setGlobalBoolPref("plan_matcher_notification_enabled", planMatcherNotificationEnabled.booleanValue());
        if(planMatcherNotificationEnabled) {
            syncSendCheckInWithReason(CheckInReasonEnum.PlanMatcherNotifyOnMatch);
        }
    }
    @Override
    public final void setReportingEnabled(final boolean enabled) {
        AnalyticsHelper.trackEvent(this, enabled ? AnalyticsEvent.SettingsReportingOn : AnalyticsEvent.SettingsReportingOff);
        // Opting out while a shared plan is active opens the leave dialog instead of writing the
        // setting. refreshToggles is called because nothing was written, so the toggle is redrawn
        // from the current state.
        if (!enabled && sharedPlanActive) {
            showDialogOfType(DialogType.SharedPlanLeaveToOptOutDialog);
            advancedSettingsFragment.refreshToggles();
        } else {
            // In every other case, including opting in during a shared plan, the value goes
            // straight to the engine.
            syncSetReportingEnabled(enabled);
        }
    }

    @Override
    public final void setDataDisabledMessageEnabled(final boolean enabled) {
        preferencesEditor.putBoolean("data_disabled_msg", enabled);
        // commit writes to disk synchronously before returning.
        preferencesEditor.commit();
    }

    @Override
    public void onLocationSettingsChanged(boolean locationSettings) throws RemoteException{
        if(persistentNotificationSection != null) {
            // A change in location settings only refreshes the persistent-notification section,
            // and only once that section exists.
            persistentNotificationSection.refresh();
        }
    }

    @Override
    public final boolean isWifiAlignedWithPlanCycle() {
        // Any stored value other than "mobile", including the empty default, means Wi-Fi is not
        // aligned with the plan cycle.
        return syncFetchPreference("wifi_alignment", "").equals("mobile");
    }

    @Override
    public final void setWifiAlignedWithPlanCycle(boolean isSet) {
        AnalyticsHelper.trackEvent(this, isSet ? AnalyticsEvent.SettingsWifiAlignOn : AnalyticsEvent.SettingsWifiAlignOff);
        // Determining specific setting string
        final String wifiAlignmentSetting = isSet ? "mobile" : "calender";

        // The preference is written only when the application reports that it is initialized.
        // Otherwise the choice is dropped, although the analytics event has already been tracked.
        if ( DataAssistantApplication.isInitialized() ) {
            syncUpdatePreference("wifi_alignment", wifiAlignmentSetting);
        }
    }

    /**
     * Shared by the dialog-removal path and the enable path: writes the notification component
     * state, then redraws the section from it.
     */
    private void applyPersistentNotificationState(boolean enabled) {
        syncSetPersistentNotificationState( PersistentNotificationComponentEnum.Notification, enabled );
        persistentNotificationSection.refresh();
    }

    @Override
    public final List<AvailableRegion> getAvailableRegions() {
        if(availableRegions == null) {
            availableRegions = syncFetchAvailableRegions();
        }
        return availableRegions;
    }

    @Override
    public final AvailableRegion getSelectedRegion() {
        // Fetched on every call, unlike the cached region list.
        return syncFetchDefaultRegion();
    }

    @Override
    public final boolean requestPlansForRegion(AvailableRegion region) {
        boolean successful = false;
        // Returns false without sending anything when checkNoInternetDialog returns true or the
        // region is null.
        if ( !checkNoInternetDialog() && region != null ) {
            // Clears the last-modified time and stores the region code as the default before the
            // fetch starts, so the request uses the new region. True means the request was sent,
            // not that plans arrived.
            syncUpdatePreference("plan_request_last_modified_time", "");
            syncUpdatePreference("region_request_default_region", region.getRegionCode());
            asyncSendPlansFetchRequest();
            successful = true;
        }
        return successful;
    }

    @Override
    final int getIntPref(final String key, final int defaultValue) {
        // Integers are stored as decimal strings. For example, the default 1 is passed as "1" and
        // parsed back, while a stored value that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(syncFetchPreference(key, String.valueOf(defaultValue)));
    }
    @Override
    final void setIntPref(final String key, final int value) {
        // Writes the value as its decimal string, which is the form getIntPref parses.
        syncUpdatePreference(key, String.valueOf(value));
    }
}
