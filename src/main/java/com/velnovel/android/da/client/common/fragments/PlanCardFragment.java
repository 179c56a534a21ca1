package com.velnovel.android.da.client.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.utilities.BinaryUnitType;

import java.text.NumberFormat;

/**
 * One page of the plan details pager: the plan's card with its rank, carrier, limits, price per
 * cycle and the cost computed from the user's usage.
 */
public final class PlanCardFragment extends Fragment
{
    public static PlanCardFragment newInstance(AvailablePlan plan, String currencySymbol, int superscriptSize,
            NumberFormat numberFormat, char decimalSeparator, int rank, float myPlanCost)
    {
        PlanCardFragment fragment = new PlanCardFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan", plan);
        args.putString("currency_symbol", currencySymbol);
        args.putInt("superscript_size", superscriptSize);
        args.putSerializable("number_format", numberFormat);
        args.putChar("decimal_separator", decimalSeparator);
        args.putInt("rank", rank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        AvailablePlan plan = args.getParcelable("plan");
        String currencySymbol = args.getString("currency_symbol");
        int superscriptSize = args.getInt("superscript_size");
        NumberFormat numberFormat = (NumberFormat) args.getSerializable("number_format");
        char decimalSeparator = args.getChar("decimal_separator");

        View view = inflater.inflate(R.layout.available_plan_card, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(plan.getPlanName());
        ((TextView) view.findViewById(R.id.carrier_name)).setText(plan.getCarrierName());
        ((TextView) view.findViewById(R.id.position)).setText(String.valueOf(args.getInt("rank")));
        view.findViewById(R.id.recommendation).setVisibility(plan.getIsRecommended() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(R.id.per_cycle_price)).setText(ViewHelper.formatSuperscriptNumber(
                plan.getPlanPrice(), false, currencySymbol, superscriptSize, numberFormat, decimalSeparator));
        ((TextView) view.findViewById(R.id.calculated_price)).setText(ViewHelper.formatSuperscriptNumber(
                plan.getCost(), true, currencySymbol, superscriptSize, numberFormat, decimalSeparator));

        // -1 is unlimited; available plans hold voice in seconds, shown in whole minutes.
        TextView dataLimit = (TextView) view.findViewById(R.id.data_limit);
        dataLimit.setText(plan.getDataLimit(false) == -1 ? getString(R.string.ic_infinite)
                : BinaryUnitType.byteCountToString(getActivity(), plan.getDataLimit(true)));
        TextView voiceLimit = (TextView) view.findViewById(R.id.voice_limit);
        voiceLimit.setText(plan.getVoiceLimit(false) == -1 ? getString(R.string.ic_infinite)
                : String.valueOf((int) Math.floor(plan.getVoiceLimit(true) / 60d)));
        TextView textLimit = (TextView) view.findViewById(R.id.text_limit);
        textLimit.setText(plan.getTextLimit(false) == -1 ? getString(R.string.ic_infinite)
                : String.valueOf(plan.getTextLimit(true)));
        return view;
    }
}
