package com.velnovel.android.da.client.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.view.CustomEditText;

/**
 * Resolves theme attributes and builds the settings-style rows used by the screens. A row is a
 * horizontal layout with its texts on the left and its control on the right; the controls carry
 * the ids the screens look up (checkbox, radio, edit_text, switch_text_one, switch_text_two).
 */
public final class ThemeAttributes {
    private static final int ROW_PADDING_DP = 16;

    /**
     * The data of the theme attribute, e.g. the colour value of a colour attribute.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * The drawable a theme attribute refers to.
     */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return ContextCompat.getDrawable(context, typedValue.resourceId);
    }

    /**
     * Header row with the given text; parent only supplies the layout params type, the row is not
     * added to it.
     */
    public static View createHeader(Context context, int titleResId, LayoutInflater inflater, ViewGroup parent) {
        return createHeaderView(context.getString(titleResId), inflater, parent);
    }

    public static View createHeaderView(String title, LayoutInflater inflater, ViewGroup parent) {
        Context context = inflater.getContext();
        TextView header = new TextView(context);
        int padding = dp(context, ROW_PADDING_DP);
        header.setPadding(padding, padding, padding, padding / 2);
        header.setText(title);
        header.setTextColor(resolveColor(context, R.attr.color_primary_1));
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return header;
    }

    /**
     * Row with a title and a check box (id checkbox).
     */
    public static View createToggleRow(Context context, int titleResId, LayoutInflater inflater) {
        return createControlRow(inflater, context.getString(titleResId), null, createCheckBox(inflater.getContext()));
    }

    /**
     * Row with a title, a description under it and a check box (id checkbox).
     */
    public static View createToggleRow(Context context, int titleResId, int descriptionResId, LayoutInflater inflater) {
        return createControlRow(inflater, context.getString(titleResId), context.getString(descriptionResId),
                createCheckBox(inflater.getContext()));
    }

    public static View createToggleRowWithDescription(Context context, int titleResId, int descriptionResId, LayoutInflater inflater) {
        return createToggleRow(context, titleResId, descriptionResId, inflater);
    }

    /**
     * Row with a check box (id checkbox) and its title.
     */
    public static View createCheckboxRow(Context context, int titleResId, LayoutInflater inflater) {
        return createControlRow(inflater, context.getString(titleResId), null, createCheckBox(inflater.getContext()));
    }

    /**
     * Row with a title and a radio button (id radio).
     */
    public static View createRadioRow(Context context, int titleResId, LayoutInflater inflater) {
        AppCompatRadioButton radio = new AppCompatRadioButton(inflater.getContext());
        radio.setId(R.id.radio);
        return createControlRow(inflater, context.getString(titleResId), null, radio);
    }

    /**
     * Row with a title, a number field (id edit_text) and a MB / GB switch (ids switch_text_one and
     * switch_text_two).
     */
    public static View createInputRow(Context context, int titleResId, LayoutInflater inflater) {
        Context rowContext = inflater.getContext();
        LinearLayout input = new LinearLayout(rowContext);
        input.setOrientation(LinearLayout.HORIZONTAL);
        input.setGravity(Gravity.CENTER_VERTICAL);

        CustomEditText editText = new CustomEditText(rowContext);
        editText.setId(R.id.edit_text);
        editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setMinEms(3);
        input.addView(editText);

        TextView switchOne = new TextView(rowContext);
        switchOne.setId(R.id.switch_text_one);
        switchOne.setText(context.getString(R.string.UnitOfMeasure_MB));
        TextView switchTwo = new TextView(rowContext);
        switchTwo.setId(R.id.switch_text_two);
        switchTwo.setText(context.getString(R.string.UnitOfMeasure_GB));
        int padding = dp(rowContext, 8);
        for (TextView text : new TextView[]{switchOne, switchTwo}) {
            text.setPadding(padding, padding, padding, padding);
            input.addView(text);
        }
        return createControlRow(inflater, context.getString(titleResId), null, input);
    }

    /**
     * Row with a plus glyph and the add label.
     */
    public static View createAddRow(Context context, LayoutInflater inflater) {
        TextView plus = new TextView(inflater.getContext());
        plus.setText("+");
        plus.setTextColor(resolveColor(context, R.attr.color_primary_1));
        return createControlRow(inflater, context.getString(R.string.Add_Alarm), null, plus);
    }

    /**
     * Row with an alert's label, its details and a check box (id checkbox).
     */
    public static View createAlertRow(String label, String details, LayoutInflater inflater) {
        return createControlRow(inflater, label, details, createCheckBox(inflater.getContext()));
    }

    /**
     * Row with a carrier's name, an optional detail line and a check box (id checkbox).
     */
    public static View createCarrierRow(String carrierName, String details, LayoutInflater inflater) {
        return createControlRow(inflater, carrierName, details, createCheckBox(inflater.getContext()));
    }

    public static void showRow(View row) {
        row.setVisibility(View.VISIBLE);
    }

    private static CheckBox createCheckBox(Context context) {
        AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
        checkBox.setId(R.id.checkbox);
        return checkBox;
    }

    private static View createControlRow(LayoutInflater inflater, String title, String description, View control) {
        Context context = inflater.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, ROW_PADDING_DP);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(resolveColor(context, R.attr.color_text_default));
        texts.addView(titleView);
        if (description != null) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            texts.addView(descriptionView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(control, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
