package com.velnovel.android.da.client.common.dialog;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.activity.BasePhoenixActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.PlanJoinType;
import com.velnovel.android.da.client.common.interfaces.DialogScaleListener;
import com.velnovel.android.da.client.common.interfaces.PendingPointsView;
import com.velnovel.android.da.client.common.interfaces.TextInputSink;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class DialogsTest
{
    /** A screen bound to the engine that takes every callback the dialogs make of their host. */
    public static class Host extends BasePhoenixActivity implements PendingPointsView, TextInputSink, DialogScaleListener
    {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            setTheme(R.style.Theme_Mdm_Light);
            super.onCreate(savedInstanceState);
        }

        public void addDialogListener(BaseDialogFragment fragment) { calls.add("dismissed"); }
        public void removeDialogListener(BaseDialogFragment fragment) { calls.add("remove"); }
        public void notifyDialogDismissed(BaseDialogFragment fragment) { calls.add("notify"); }
        public void addPendingPoints(List<PendingPoints> points) { calls.add("points " + points.get(0).points); }
        public void clearPendingPoints() { calls.add("clear points"); }
        public void setText(String text) { calls.add("name " + text); }
        public void onScaleChanged(float cost, int lines) { calls.add("cost " + cost + "/" + lines); }
    }

    @Test
    public void eachDialogAJobOpensShowsAndItsButtonsReachTheHost()
    {
        AppHarness.startEngine();
        PlanConfig plan = new PlanConfig();
        plan.setPlanModeType(PlanModeTypeEnum.Mobile);
        AlertRule rule = new AlertRule();
        rule.setRuleName("AutomaticRulePlan");
        rule.setPlanConfig(plan);
        TriggeredAlert alert = new TriggeredAlert();
        alert.setAlertRule(rule);
        alert.setDescription("90% used");

        // opened as the screens open them
        Map<String, Supplier<BaseDialogFragment>> dialogs = new LinkedHashMap<String, Supplier<BaseDialogFragment>>();
        dialogs.put("AlarmDialog", () -> TriggeredAlertDialog.fromAlert(alert));
        dialogs.put("AlreadyPartOfAPlanDialog", () -> AlreadyPartOfAPlanDialog.newInstance("123456"));
        dialogs.put("DataBufferCollectRefereeRewardDialog", () -> DataBufferCollectRewardDialog.newInstance(DialogType.DataBufferCollectRefereeRewardDialog, 50));
        dialogs.put("DataBufferCollectReferralRewardDialog", () -> DataBufferCollectRewardDialog.newInstance(DialogType.DataBufferCollectReferralRewardDialog, 50));
        dialogs.put("DataBufferRedeemDialog", () -> DataBufferRedeemDialog.newInstance(new StoreItem(7, "100 MB", "data", 300, 1)));
        dialogs.put("SharedPlanServerErrorDialog", () -> ErrorDialogFactory.create("Wrong PIN", SharedPlanRequestTypeEnum.values()[0], null));
        dialogs.put("ZendeskErrorDialog", () -> ErrorDialogFactory2.create("Not sent"));
        dialogs.put("SharedPlanWarningDialog", () -> SharedPlanWarningDialog.newInstance(true, true));
        dialogs.put("SharedPlanEnterNameDialog", () -> SharedPlanNameDialog.newInstance("Ann"));
        dialogs.put("DataBufferTreasureChestDialog", () -> TreasureChestDialog.newInstance(new PendingPoints(3, "milestone", 40)));
        dialogs.put("SharedPlanOptInToJoinDialog", () -> SharedPlanOptInDialogFactory.newInstance(PlanJoinType.CreateShared));
        dialogs.put("DataBufferPromotionalUpdateDialog", () -> DataBufferPromotionalUpdateDialog.newInstance("2.9.0 is out"));
        dialogs.put("Simple", () -> MessageDialog.newInstance("Ask the admin for a new PIN"));
        dialogs.put("SetPlanCostDialog", () -> SetPlanCostDialog.newInstance(58f, "¥", 2));
        dialogs.put("ZendeskConfirmationDialog", () -> BaseDialogFragment.createVerticalButtons(DialogType.ZendeskConfirmationDialog));
        dialogs.put("SetPlanOptionalInfoDialog", () -> BaseDialogFragment.createWithBundle(DialogType.SetPlanOptionalInfoDialog, new Bundle()));
        for (DialogType type : new DialogType[] {DialogType.UsagePermissionDialog, DialogType.UpgradeWidgetDialog,
                DialogType.PersistentNotificationDialog, DialogType.SharedPlanLeaveToOptOutDialog, DialogType.ResetZeroRatedAppsDialog,
                DialogType.DataBufferShareReferralCodeDialog, DialogType.SetPlanDiscardChangesDialog, DialogType.NoInternetDialog,
                DialogType.DatabaseMigrationProgressDialog, DialogType.SharedPlanNoLongerInGroupDialog, DialogType.EnableDataDialog,
                DialogType.RateTheAppDialog, DialogType.MyPlansRoamingWarningDialog, DialogType.OnBoardingRoamingWarningDialog,
                DialogType.AbandonSharePlan, DialogType.ClearPlanConfirmationDialog, DialogType.LoadingSpinner,
                DialogType.DataBufferPhoneVerificationDialog, DialogType.SharedPlanPinInfoDialog})
            dialogs.put(type.name(), () -> BaseDialogFragment.create(type));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> seen = new ArrayList<String>();
        for (Map.Entry<String, Supplier<BaseDialogFragment>> dialog : dialogs.entrySet())
        {
            StringBuilder line = new StringBuilder(dialog.getKey()).append(':');
            for (int i = 0, count = 1; i < count; i++)
            {
                BaseDialogFragment shown = show(host, dialog.getValue().get());
                assertEquals(dialog.getKey(), shown.getDialogType().name());
                count = buttons(shown).size();
                if (count > 0)
                {
                    line.append(' ');
                    // a button that only moves the dialog to its next step is followed to that step's button
                    for (int step = 0; step < 3 && host.calls.isEmpty() && shown.getDialog().isShowing(); step++)
                    {
                        View button = buttons(shown).get(i);
                        line.append(step > 0 ? ">" : "").append(((TextView) button).getText());
                        button.performClick();
                        AppHarness.idleUntil(() -> true);
                    }
                    line.append(host.calls).append(shown.getDialog() != null && shown.getDialog().isShowing() ? "+" : "");
                }
                if (shown.isAdded())
                    shown.dismiss();
            }
            seen.add(line.toString());
        }
        // each button and what the host heard: remove = removeDialogListener, notify =
        // notifyDialogDismissed, dismissed = addDialogListener (the dismissal); + = still showing,
        // for the host to close once its work is done
        assertEquals(
                "AlarmDialog: OK[notify, dismissed] View[remove, dismissed]\n"
                + "AlreadyPartOfAPlanDialog: NO[remove, dismissed] YES[notify, dismissed]\n"
                + "DataBufferCollectRefereeRewardDialog: Collect[remove]+\n"
                + "DataBufferCollectReferralRewardDialog: Collect[remove]+\n"
                + "DataBufferRedeemDialog: Cancel[notify, dismissed] Redeem[remove]+\n"
                + "SharedPlanServerErrorDialog: OK[remove, dismissed]\n"
                + "ZendeskErrorDialog: OK[remove, dismissed]\n"
                + "SharedPlanWarningDialog: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "SharedPlanEnterNameDialog: Cancel[dismissed] OK[name Ann, dismissed]\n"
                + "DataBufferTreasureChestDialog: Collect reward[points 40]+\n"
                + "SharedPlanOptInToJoinDialog: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "DataBufferPromotionalUpdateDialog: Update[remove]+\n"
                + "Simple: OK[remove, dismissed]\n"
                + "SetPlanCostDialog: Save[cost 58.0/2, dismissed]\n"
                + "ZendeskConfirmationDialog: Cancel[remove, dismissed] Discard[notify, dismissed]\n"
                + "SetPlanOptionalInfoDialog: Got it[remove, dismissed]\n"
                + "UsagePermissionDialog: Go to settings[dismissed]\n"
                + "UpgradeWidgetDialog: Later[remove, dismissed] Set up[notify, dismissed]\n"
                + "PersistentNotificationDialog: Cancel[notify, dismissed] Turn off[remove, dismissed]\n"
                + "SharedPlanLeaveToOptOutDialog: OK[dismissed]\n"
                + "ResetZeroRatedAppsDialog: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "DataBufferShareReferralCodeDialog: Invite[remove]+ Skip[notify, dismissed]\n"
                + "SetPlanDiscardChangesDialog: Discard[notify, dismissed] Keep editing[remove, dismissed]\n"
                + "NoInternetDialog: OK[remove, dismissed]\n"
                + "DatabaseMigrationProgressDialog:\n"
                + "SharedPlanNoLongerInGroupDialog: NO[notify, dismissed] YES[remove, dismissed]\n"
                + "EnableDataDialog: Not now[notify, dismissed] Settings[remove, dismissed]\n"
                + "RateTheAppDialog: NO>NO[remove, dismissed] YES>No, thanks[remove, dismissed]\n"
                + "MyPlansRoamingWarningDialog: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "OnBoardingRoamingWarningDialog: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "AbandonSharePlan: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "ClearPlanConfirmationDialog: Cancel[remove, dismissed] OK[notify, dismissed]\n"
                + "LoadingSpinner:\n"
                + "DataBufferPhoneVerificationDialog: Back[notify, dismissed] Move to this device[remove, dismissed]\n"
                + "SharedPlanPinInfoDialog: OK[notify, dismissed]",
                String.join("\n", seen));
    }

    @Test
    public void aDigitTypedBeforeATwoLetterCurrencySymbolIsSavedAsTheCost()
    {
        AppHarness.startEngine();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BaseDialogFragment dialog = show(host, SetPlanCostDialog.newInstance(0f, "kr", 1));
        EditText cost = (EditText) dialog.getDialog().findViewById(R.id.cost);

        // the caret put in front of the symbol, then 5 typed
        cost.getText().insert(0, "5");
        dialog.getDialog().findViewById(R.id.btn_save).performClick();

        assertEquals("kr5", cost.getText().toString());
        assertEquals("cost 5.0/1", host.calls.get(0));
    }

    @Test
    public void aTotalOfOverFourDigitsWithCentsIsShownAndSavedWhole()
    {
        AppHarness.startEngine();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BaseDialogFragment dialog = show(host, SetPlanCostDialog.newInstance(40.25f, "$", 3));
        EditText cost = (EditText) dialog.getDialog().findViewById(R.id.cost);
        dialog.getDialog().findViewById(R.id.btn_save).performClick();

        assertEquals("$120.75", cost.getText().toString());
        assertEquals("cost 40.25/3", host.calls.get(0));
    }

    /** Shows the dialog from the host screen, as the screens' dialog queues do. */
    private static BaseDialogFragment show(Host host, BaseDialogFragment dialog)
    {
        AppHarness.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        host.calls.clear();
        dialog.show(host.getSupportFragmentManager(), "dialog");
        AppHarness.idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    /** The shown views with a click action, in screen order, less the cost dialog's line-count picker. */
    private static List<View> buttons(BaseDialogFragment dialog)
    {
        List<View> found = new ArrayList<View>();
        collect(dialog.getDialog().getWindow().getDecorView(), found);
        found.removeIf(view -> view.getId() == R.id.line_count_dropdown || view.getId() == R.id.screenshot_container);
        return found;
    }

    private static void collect(View view, List<View> found)
    {
        if (!view.isShown())
            return;
        if (view.hasOnClickListeners())
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }
}
