package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanJoinType;
import com.velnovel.android.da.client.common.dialog.AlreadyPartOfAPlanDialog;
import com.velnovel.android.da.client.common.dialog.AvailablePlanFeatureDialog;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DataBufferCollectRewardDialog;
import com.velnovel.android.da.client.common.dialog.DataBufferRedeemDialog;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.MessageDialog;
import com.velnovel.android.da.client.common.dialog.SharedPlanNameDialog;
import com.velnovel.android.da.client.common.dialog.SharedPlanOptInDialogFactory;
import com.velnovel.android.da.client.common.dialog.TriggeredAlertDialog;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.interfaces.TextInputSink;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;

/**
 * Debug gallery: lists every DialogType and shows the dialog the factory builds for the one
 * tapped, with sample values for the dialogs that need them, as the screens that open them do.
 */
public class DebugDialogActivity extends DrawerActivity implements DialogListener, TextInputSink
{
    public DebugDialogActivity()
    {
        super(R.string.OK, true, true, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // One row per type in the scrolling frame, so that the screen scrolls through all of them.
        LinearLayout contentFrame = (LinearLayout) findViewById(R.id.content_frame);
        for (final DialogType type : DialogType.values())
        {
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, contentFrame, false);
            row.setText(type.name());
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    createDialog(type).show(getSupportFragmentManager(), type.name());
                }
            });
            contentFrame.addView(row);
        }
    }

    private static BaseDialogFragment createDialog(DialogType type)
    {
        switch (type)
        {
            case DataBufferRedeemDialog:
                return DataBufferRedeemDialog.newInstance(new StoreItem(1, "100 MB", "data", 300, 1));
            case DataBufferCollectReferralRewardDialog:
            case DataBufferCollectRefereeRewardDialog:
                return DataBufferCollectRewardDialog.newInstance(type, 30);
            case SharedPlanOptInToJoinDialog:
                return SharedPlanOptInDialogFactory.newInstance(PlanJoinType.CreateShared);
            case AvailablePlanFeatureDialog:
                return AvailablePlanFeatureDialog.newInstance(R.string.PlanRecommender_Ready_Title, R.string.PlanRecommender_Ready_Message_Generic);
            case Simple:
                return MessageDialog.newInstance("A simple message.");
            case SharedPlanEnterNameDialog:
                return SharedPlanNameDialog.newInstance("Alex");
            case AlreadyPartOfAPlanDialog:
                return AlreadyPartOfAPlanDialog.newInstance("482913");
            case SharedPlanRemoveMemberConfirmationDialog:
                Bundle device = new Bundle();
                device.putString("device_to_delete", "Alex's tablet");
                return BaseDialogFragment.createWithBundle(type, device);
            case AlarmDialog:
                PlanConfig plan = new PlanConfig();
                plan.setPlanModeType(PlanModeTypeEnum.Mobile);
                AlertRule rule = new AlertRule();
                rule.setRuleName(AlarmTypeEnum.AUTOMATIC_RULE_PLAN.getAlarmNameSuffix());
                rule.setPlanConfig(plan);
                TriggeredAlert alert = new TriggeredAlert();
                alert.setAlertRule(rule);
                alert.setDescription("90%");
                return TriggeredAlertDialog.fromAlert(alert);
            default:
                return BaseDialogFragment.create(type);
        }
    }

    /**
     * Called from BaseDialogFragment.onDismiss, also when the screen is torn down with a dialog
     * open: the dialog is already gone, so there is nothing left to dismiss.
     */
    @Override
    public void addDialogListener(BaseDialogFragment baseDialogFragment)
    {
    }

    /**
     * The name dialog hands its name to a host that takes text; the gallery has no use for it.
     */
    @Override
    public void setText(String text)
    {
    }

    @Override
    public void removeDialogListener(BaseDialogFragment baseDialogFragment)
    {
        baseDialogFragment.dismiss();
    }

    @Override
    public void notifyDialogDismissed(BaseDialogFragment baseDialogFragment)
    {
    }
}
