package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanJoinType;
import com.velnovel.android.da.client.common.dialog.AvailablePlanFeatureDialog;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DataBufferCollectRewardDialog;
import com.velnovel.android.da.client.common.dialog.DataBufferRedeemDialog;
import com.velnovel.android.da.client.common.dialog.DialogType;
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

        LinearLayout contentFrame = (LinearLayout) findViewById(R.id.content_frame);
        ListView dialogList = new ListView(this);
        contentFrame.addView(dialogList);

        final DialogType[] types = DialogType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++)
        {
            names[i] = types[i].name();
        }
        dialogList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Types the factory does not build show nothing.
                BaseDialogFragment dialog = createDialog(types[position]);
                if (dialog != null)
                {
                    dialog.show(getSupportFragmentManager(), types[position].name());
                }
            }
        });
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
        baseDialogFragment.dismiss();
    }
}
