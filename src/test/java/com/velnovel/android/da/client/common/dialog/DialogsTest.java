package com.velnovel.android.da.client.common.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.PlanJoinType;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.util.ArrayList;
import java.util.Collections;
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
    public static class Host extends AppCompatActivity implements DialogListener
    {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            setTheme(R.style.Theme_Mdm_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void addDialogListener(BaseDialogFragment fragment)
        {
            calls.add("dismissed");
        }

        @Override
        public void removeDialogListener(BaseDialogFragment fragment)
        {
            calls.add("remove");
        }

        @Override
        public void notifyDialogDismissed(BaseDialogFragment fragment)
        {
            calls.add("notify");
        }
    }

    static void buttons(View v, List<View> out)
    {
        if (!v.isShown())
            return;
        if (v.hasOnClickListeners())
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                buttons(((ViewGroup) v).getChildAt(i), out);
    }

    static String label(View v)
    {
        String id = v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "";
        return v.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + (v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : "");
    }

    @Test
    public void explore() throws Exception
    {
        AppHarness.startEngine();
        PlanConfig plan = new PlanConfig();
        plan.setPlanModeType(PlanModeTypeEnum.Mobile);
        AlertRule rule = new AlertRule();
        rule.setRuleName("AutomaticRulePlan");
        rule.setPlanConfig(plan);
        TriggeredAlert alert = new TriggeredAlert();
        alert.setAlertRule(rule);
        alert.setDescription("You have used 90% of your plan");

        Map<String, Supplier<BaseDialogFragment>> dialogs = new LinkedHashMap<>();
        dialogs.put("AlarmDialog", () -> TriggeredAlertDialog.fromAlert(alert));
        dialogs.put("AlreadyPartOfAPlan", () -> AlreadyPartOfAPlanDialog.newInstance("123456"));
        dialogs.put("CollectReferee", () -> DataBufferCollectRewardDialog.newInstance(DialogType.DataBufferCollectRefereeRewardDialog, 50));
        dialogs.put("CollectReferral", () -> DataBufferCollectRewardDialog.newInstance(DialogType.DataBufferCollectReferralRewardDialog, 50));
        dialogs.put("Redeem", () -> DataBufferRedeemDialog.newInstance(new StoreItem(7, "100 MB", "data", 300, 1)));
        dialogs.put("SharedPlanServerError", () -> ErrorDialogFactory.create("Something went wrong", SharedPlanRequestTypeEnum.values()[0], null));
        dialogs.put("ZendeskError", () -> ErrorDialogFactory2.create("Could not send"));
        dialogs.put("SharedPlanWarning", () -> SharedPlanWarningDialog.newInstance(true, true));
        dialogs.put("SharedPlanEnterName", () -> SharedPlanNameDialog.newInstance("Ann"));
        dialogs.put("TreasureChest", () -> TreasureChestDialog.newInstance(new PendingPoints(3, "checkin_milestone", 40)));
        dialogs.put("OptInCreate", () -> SharedPlanOptInDialogFactory.newInstance(PlanJoinType.CreateShared));
        dialogs.put("PromotionalUpdate", () -> DataBufferPromotionalUpdateDialog.newInstance("A new version is out"));
        dialogs.put("Simple", () -> MessageDialog.newInstance("Ask the admin for a new PIN"));
        dialogs.put("SetPlanCost", () -> SetPlanCostDialog.newInstance(58f, "¥", 2));
        dialogs.put("ZendeskConfirmation", () -> BaseDialogFragment.createVerticalButtons(DialogType.ZendeskConfirmationDialog));
        for (DialogType type : new DialogType[] {DialogType.UsagePermissionDialog, DialogType.UpgradeWidgetDialog, DialogType.PersistentNotificationDialog,
                DialogType.SharedPlanLeaveToOptOutDialog, DialogType.ResetZeroRatedAppsDialog, DialogType.DataBufferShareReferralCodeDialog,
                DialogType.SetPlanDiscardChangesDialog, DialogType.NoInternetDialog, DialogType.DatabaseMigrationProgressDialog,
                DialogType.SharedPlanNoLongerInGroupDialog, DialogType.EnableDataDialog, DialogType.RateTheAppDialog,
                DialogType.MyPlansRoamingWarningDialog, DialogType.OnBoardingRoamingWarningDialog, DialogType.AbandonSharePlan,
                DialogType.ClearPlanConfirmationDialog, DialogType.LoadingSpinner, DialogType.DataBufferPhoneVerificationDialog,
                DialogType.SharedPlanPinInfoDialog})
            dialogs.put(type.name(), () -> BaseDialogFragment.create(type));
        Bundle optional = new Bundle();
        dialogs.put("SetPlanOptionalInfoDialog", () -> BaseDialogFragment.createWithBundle(DialogType.SetPlanOptionalInfoDialog, new Bundle()));

        for (Map.Entry<String, Supplier<BaseDialogFragment>> entry : dialogs.entrySet())
        {
            StringBuilder line = new StringBuilder(entry.getKey());
            try
            {
                Host host = Robolectric.buildActivity(Host.class).setup().get();
                BaseDialogFragment first = entry.getValue().get();
                first.show(host.getSupportFragmentManager(), "dialog");
                shadowOf(Looper.getMainLooper()).idle();
                List<View> found = new ArrayList<>();
                buttons(first.getDialog().getWindow().getDecorView(), found);
                line.append(" ").append(first.getClass().getSimpleName()).append(" buttons:");
                for (View b : found) line.append(" ").append(label(b));
                for (int i = 0; i < found.size(); i++)
                {
                    Host h = Robolectric.buildActivity(Host.class).setup().get();
                    BaseDialogFragment d = entry.getValue().get();
                    d.show(h.getSupportFragmentManager(), "dialog");
                    shadowOf(Looper.getMainLooper()).idle();
                    List<View> bs = new ArrayList<>();
                    buttons(d.getDialog().getWindow().getDecorView(), bs);
                    try {
                        bs.get(i).performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                        line.append("\n     ").append(label(bs.get(i))).append(" -> ").append(h.calls).append(d.getDialog() == null || !d.getDialog().isShowing() ? " (gone)" : " (showing)");
                    } catch (Throwable t) {
                        line.append("\n     ").append(label(bs.get(i))).append(" -> THROWS ").append(t);
                    }
                }
            }
            catch (Throwable t)
            {
                line.append(" THROWS ").append(t);
                StackTraceElement[] st = t.getStackTrace();
                for (int k = 0; k < Math.min(4, st.length); k++) line.append("\n        at ").append(st[k]);
            }
            System.out.println("DLG " + line);
        }
    }
}
