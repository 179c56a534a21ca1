/*
 * Lets the user type a total plan cost and pick a line count from 1 to 10, showing the cost per
 * line as they type and passing it back on save. onCreate reads the starting cost, currency symbol
 * and line count from the arguments and picks the number format; onCreateDialog builds the views,
 * the popup menu and a text watcher that keeps the symbol at the front of the field.
 * getEnteredCost parses the field, updatePerLineCost divides it by the line count, and the save
 * button sends that per-line figure to the host activity's DialogScaleListener.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.interfaces.DialogScaleListener;
import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;

import java.text.NumberFormat;
import java.util.Locale;

public final class SetPlanCostDialog extends BaseDialogFragment implements PopupMenu.OnMenuItemClickListener {
    EditText costEditText;
    String currencySymbol = "";
    /**
     * Set in onAttach from the host activity; stays null when the activity does not implement the
     * listener.
     */
    protected DialogScaleListener planCostCallback;

    /**
     * At least 1 once onCreateDialog has run, which keeps the per-line divisions finite.
     */
    private int lineCount;
    private IcomoonIconButton lineCountButton;
    private int currencySymbolSize;
    private LayoutInflater inflater;
    private NumberFormat numberFormat;
    /**
     * Multiplied by lineCount for the starting field text, so it acts as a per-line figure: 25
     * with 4 lines shows a total of 100.
     */
    private float planCost = 0;
    private TextView perLineCostText;
    private View perLineContainer;

    private Runnable showKeyboardTask;
    private Handler handler = new Handler();

    /**
     * Factory method to instantiate
     *
     * @param planCost       The net plan cost
     * @param currencySymbol The currency symbol to use
     * @param lineCount      The line count
     * @return The fragment
     */
    public static BaseDialogFragment newInstance(float planCost, String currencySymbol, int lineCount) {
        Bundle args = new Bundle();
        args.putString("arg.currency.symbol", currencySymbol);
        args.putFloat("arg.plan.cost", planCost);
        args.putInt("arg.line.count", lineCount);
        return BaseDialogFragment.createWithOrientation(DialogType.SetPlanCostDialog, 1, args);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getActivity().getLayoutInflater();
        // Uses the default locale, so the decimal separator may be a comma, which getEnteredCost
        // turns back into a dot. Grouping is off so 1200 is shown as 1200 with no separator.
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(false);

        currencySymbolSize = DimensionUtils.dpToPx(getResources(), 14);

        Bundle args = getArguments();
        // Missing keys keep the field defaults: an empty symbol, a cost of 0 and a line count of
        // 0, which onCreateDialog later raises to 1.
        if (args.containsKey("arg.currency.symbol")) {
            currencySymbol = args.getString("arg.currency.symbol");
        }
        if (args.containsKey("arg.plan.cost")) {
            planCost = args.getFloat("arg.plan.cost");
        }
        if (args.containsKey("arg.line.count")) {
            lineCount = args.getInt("arg.line.count");
        }

        // Check if the plan cost is a decimal value
        if (planCost % 1 != 0) {
            // A fractional cost fixes two decimals while whole costs show none. The test looks at
            // the per-line cost, so 49.5 with 2 lines shows the total as 99.00.
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_plan_cost);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the per-line cost and line count, e.g. a field of $100 with 4 lines
                // reports 25.0 and 4; with no listener attached the click does nothing.
                if (planCostCallback != null) {
                    planCostCallback.onScaleChanged(getEnteredCost() / lineCount, lineCount);
                    dismiss();
                }
            }
        });

        // Populate the lineCount dropdown data
        lineCountButton = (IcomoonIconButton) dialog.findViewById(R.id.line_count_dropdown);
        if (lineCount <= 0) {
            lineCount = 1;
        }
        lineCountButton.setText(String.valueOf(lineCount));
        final View lineCountView = lineCountButton;
        final PopupMenu menu = new PopupMenu(getContext(), lineCountView, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);
        for (int i = 1; i <= 10; i++) {
            // Each item's id and order equal its number and its group is the dropdown id, so
            // onMenuItemClick takes the line count straight from the item id.
            menu.getMenu().add(R.id.line_count_dropdown, i, i, String.valueOf(i));
        }
        menu.setOnMenuItemClickListener(this);
        lineCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });
        costEditText = (EditText) dialog.findViewById(R.id.cost);
        costEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final Activity activity = getActivity();
        // On Done the keyboard is toggled away and focus cleared; the event counts as handled only
        // when the activity captured at creation is non-null.
        costEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, 0);
                        costEditText.clearFocus();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // A zero or negative cost leaves only the symbol in the field, so the user starts typing
        // after it.
        if (planCost <= 0) {
            setFormattedCost(currencySymbol);
        } else {
            setFormattedCost(String.format("%s%s", currencySymbol, numberFormat.format(planCost * lineCount)));
        }
        // Allows the symbol plus four characters, e.g. "$99.5" or "$1200" with "$". Set after the
        // initial total, so that a longer total such as "$120.75" is shown whole.
        ViewHelper.limitLength(costEditText, currencySymbol.length() + 4);
        costEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If the user cleared the field or the symbol no longer leads, the text is rebuilt
                // with the symbol in front. The rebuild calls setText, which fires this watcher
                // again; with a non-empty symbol that second pass finds it in front and does not
                // rebuild.
                if (s.length() == 0 || s.toString().indexOf(currencySymbol) != 0) {
                    setFormattedCost(s.toString());
                }
                updatePerLineCost();
            }
        });
        // Show the keyboard after a short delay
        showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(costEditText, 0);
            }
        };
        // Shown 200 ms later rather than now; onDetach removes the task if the fragment goes away
        // first.
        handler.postDelayed(showKeyboardTask, 200);

        perLineContainer = dialog.findViewById(R.id.per_line_container);
        perLineCostText = (TextView) dialog.findViewById(R.id.per_line_cost_text);
        // Fills the per-line text for the starting total; it must follow the two lookups above
        // because updatePerLineCost writes to both views.
        updatePerLineCost();

        TextView costSymbolView = (TextView) dialog.findViewById(R.id.cost_symbol);
        costSymbolView.setText(currencySymbol);

        return dialog;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // make sure the activity implements ISetPlanCostDialog
        try {
            // A host that is not a DialogScaleListener only produces a warning log, and
            // planCostCallback then stays null.
            planCostCallback = (DialogScaleListener) activity;
        } catch (ClassCastException e) {
            Log.w(SetPlanCostDialog.class.getSimpleName(), "Activity must implement ISetPlanCostDialog!");
        }
    }

    @Override
    public final void onDetach() {
        // Cancel the pending keyboard task
        if (showKeyboardTask != null) {
            // Passing null removes every pending callback and message on this handler, which here
            // is only the keyboard task.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Gets the current plan cost that was entered
     *
     * @return The plan cost
     */
    private float getEnteredCost() {
        float parsedCost = 0;
        String editTextValue = costEditText.getText().toString();
        // Strips the symbol and turns commas into dots before parsing, so $12,5 gives 12.5; an
        // empty or unparseable value, such as the symbol alone, gives 0.
        editTextValue = editTextValue.replace(currencySymbol, "").replace(",", ".");
        try {
            parsedCost = Float.parseFloat(editTextValue);
        } catch (NumberFormatException nfe) {
            parsedCost = 0;
        }
        return parsedCost;
    }

    /**
     * Sets the formatted cost text from a string of the cost without formatting.
     *
     * @param costText The unformatted cost text
     */
    private void setFormattedCost(String costText) {
        // Moves the symbol to the front: with $, text such as 12$ becomes $12 by dropping that
        // first occurrence, text without it gets it prepended, and text already starting with it
        // is kept as is.
        int currencyLocation = costText.indexOf(currencySymbol);
        if (currencyLocation > 0) {
            costText = costText.substring(0, currencyLocation) + costText.substring(currencyLocation + currencySymbol.length());
            costText = currencySymbol + costText;
        } else if (currencyLocation == -1) {
            costText = currencySymbol + costText;
        }
        Spannable word = new SpannableStringBuilder(costText);
        // Both spans cover only the leading symbol characters, raising it and sizing it to the 14
        // dp value from onCreate.
        word.setSpan(new SuperscriptSpan(), 0, currencySymbol.length(), 0);
        word.setSpan(new AbsoluteSizeSpan(currencySymbolSize), 0, currencySymbol.length(), 0);
        costEditText.setText(word);
        Selection.setSelection(costEditText.getText(), costEditText.getText().length());
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getGroupId()) {
            case R.id.line_count_dropdown:
                lineCount = item.getItemId();
                lineCountButton.setText(String.valueOf(lineCount));
                updatePerLineCost();
                return true;
            default:
                return false;
        }
    }

    /**
     * Computes the cost per line and displays.
     */
    final void updatePerLineCost() {
        // Formats the per-line cost with two decimals in the default locale, e.g. $120 over 3
        // lines gives 40.00, and hides the per-line row when there is a single line.
        final String costText = String.format(Locale.getDefault(), "%.2f", getEnteredCost() / lineCount);
        perLineCostText.setText(costText);
        if (lineCount == 1) {
            perLineContainer.setVisibility(View.GONE);
        } else {
            perLineContainer.setVisibility(View.VISIBLE);
        }
    }
}
