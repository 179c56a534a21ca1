/*
 * Lets the user choose the hour of the plan start date on a NumberPicker and shows the chosen hour
 * in a formatted label. onAttach takes the host activity as a PlanStartDateHolder. onCreateView
 * finds the views and hides the updated container, and onViewCreated sets the picker from the
 * current start date. Each value change refreshes the label at once but writes to the delegate
 * only after a 1200 ms delay. onPause cancels any write still waiting.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.PlanStartDateHolder;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;

import java.util.Calendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public final class SetHourFragment extends BaseFragment {

    private LinearLayout updatedContainer;
    private TextView endsAtText;

    private Handler handler;
    public NumberPicker hourPicker;
    /**
     * Indexed directly by the picker's value, so the picker's range must stay inside this list.
     */
    private List<String> hourLabels = ViewHelper.getHourLabels();
    PlanStartDateHolder delegate;
    boolean updatePending;

    public static SetHourFragment newInstance() {
        return new SetHourFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        delegate = (PlanStartDateHolder) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set_hour, container, false);

        updatedContainer = (LinearLayout) rootView.findViewById(R.id.updated_container);
        endsAtText = (TextView) rootView.findViewById(R.id.ends_at_text_view);
        hourPicker = (NumberPicker) rootView.findViewById(R.id.number_picker);
        setUpdatedVisible(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewHelper.setupNumberPicker(getActivity(), hourPicker);
        // Runs on every value change: it hides the updated container, refreshes the label and
        // schedules at most one delayed write.
        hourPicker.setOnValueChangedListener(new NumberPicker.g() {
            @Override
            public final void a(int newValue) {
                setUpdatedVisible(false);
                updateEndsAtText();
                // Only the first change in a burst posts the runnable. It reads the picker when it
                // runs, so scrolling from 3 to 4 to 5 within 1.2 s writes hour 5 once.
                if (!updatePending) {
                    updatePending = true;
                    // Apply the chosen hour after a short delay so quick scrolling causes one update
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public  void run() {
                            // Keeps the date of the current start date and replaces its hour with
                            // the picker's value.
                            delegate.setPlanStartDate(ViewHelper.startOfHour(delegate.getPlanConfig2().getStartDate(), hourPicker.getValue()));
                            updatePending = false;
                        }
                    }, 1200);
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(delegate.getPlanConfig2().getStartDate());
        // Starts from the hour of day of the current plan start date, on the 24-hour clock.
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        updateEndsAtText();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops any write still waiting, so a change made less than 1200 ms before the pause is
        // not applied. Clearing the flag lets the next change post a new write.
        getHandler().removeCallbacksAndMessages(null);
        updatePending = false;
    }

    final void updateEndsAtText() {
        Typeface font = CustomFonts.getFont(getActivity(), CustomFontTypeEnum.Light);
        Typeface boldFont = CustomFonts.getFont(getActivity(), CustomFontTypeEnum.SemiBold);
        int normalColor = resolveThemeAttr(R.attr.color_text_default);
        String format = getResources().getString(R.string.Plan_At_Format);
        String hourString = hourLabels.get(hourPicker.getValue());

        // Both colours are the same default text colour, so the hour stands out only by the
        // semibold font against the light one.
        Spannable atString = ViewHelper.formatHighlighted(format, hourString, normalColor, normalColor, font, boldFont);
        endsAtText.setText(atString);
    }

    /**
     * Created lazily on first use; Handler() binds to the looper of the calling thread, which is
     * the UI thread in the shown callers.
     */
    final Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public final void setUpdatedVisible(boolean visible) {
        updatedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
