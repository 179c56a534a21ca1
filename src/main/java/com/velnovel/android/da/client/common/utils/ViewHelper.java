package com.velnovel.android.da.client.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.view.CustomTypefaceSpan;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Various UI helpers.
 */
public final class ViewHelper
{
    public static long animationDuration = 200L;
    /**
     * Read by limitDefaultLength when a filter is created, at 25 characters per row.
     */
    public static int maxRows = 4;

    /**
     * Return the given date with its time set to the start of the given hour of day.
     *
     * @param calendarHour Date to take the day from
     * @param startHour    Hour of day (taken modulo 24)
     */
    public static Date startOfHour(final Date calendarHour, final int startHour)
    {
        // Uses the default time zone, so the hour is local wall-clock time on the given day.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarHour);
        // Hours wrap at 24 and negatives clamp to 0: 25 gives 1, -3 gives 0.
        calendar.set(Calendar.HOUR_OF_DAY, Math.max(0, startHour % 24));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Number picker setup
     */
    public static void setupNumberPicker(final Context context, NumberPicker picker)
    {
        // Keeps the picker's child views from taking focus, so no keyboard opens for typing a
        // value.
        picker.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final List<String> hours = getHourLabels();

        // Picker index 0..23 is the hour of day, matching the 24 labels from getHourLabels.
        picker.setMinValue(0);
        picker.setMaxValue(hours.size() - 1);
        picker.setDisplayedValues(hours.toArray(new String[hours.size()]));
        picker.setTextColor(ThemeAttributes.resolveColor(context, R.attr.color_text_default));
    }



    /**
     * Format the given date as 'Monday'
     *
     * @param date Date
     * @return String
     */
    public static String formatDayName(Date date)
    {
        return DateFormatBuilder
                .getBestFormat("EEEE", Locale.getDefault())
                .format(date);
    }

    /**
     * Format the given date as 'Jan 1, 2000'
     *
     * @param date Date
     * @return String
     */
    public static String formatMonthDate(Date date)
    {
        return DateFormatBuilder
                .getBestFormat("MMM d, yyyy", Locale.getDefault())
                .format(date);
    }

    /**
     * Return day hours as string (12 hour format)
     *
     * @return List
     */
    public static List<String> getHourLabels()
    {
        // Cloned so that setting the calendar below changes only this copy.
        final SimpleDateFormat format = (SimpleDateFormat) DateFormatBuilder
                .getBestFormat("h", Locale.getDefault()).clone();

        // A UTC calendar has no daylight-saving shifts, so each of the 24 hours is set and
        // formatted exactly once.
        final Calendar calendar = TimeUtils.getUtcCalendar();

        List<String> items = new ArrayList<>();

        format.setCalendar(calendar);
        // Only the hour field changes; the day stays whatever the calendar holds, which an
        // hour-only label does not show.
        for (int i = 0; i < 24; i++)
        {
            calendar.set(Calendar.HOUR_OF_DAY, i);
            items.add(format.format(calendar.getTime()));
        }

        return items;
    }

    /**
     * Shares a Pin for a group of devices in a group plan.
     *
     * @param context Context for the return ActivityView
     * @param pin     Share Pin for the devices
     */
    public static void sharePin(Context context, String pin)
    {
        // The pin is uppercased both in the link and in the message text; a null pin throws.
        String sharePinUrl = String.format("https://plans.example/sharepin?group_pin=%s", pin.toUpperCase());
        // The message format takes the link first and the pin second.
        String message = String.format(context.getResources().getString(R.string
                .SharePlan_SharePin_Message), sharePinUrl, pin.toUpperCase());

        Intent sharePinIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharePinIntent.setType("text/plain");
        sharePinIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context
                .getResources().getString(R.string.SharePlan_SharePin_Subject));
        sharePinIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        context.startActivity(sharePinIntent);
    }

    /**
     * Utility method used for setting selected tab UI.
     *
     * @param selected Selected tab view
     * @param other    Unselected tab view
     */
    public static void setSelectedTab(TextView selected, TextView other)
    {
        final Context context = selected.getContext();

        // The tags record the selection state as Boolean true or false.
        selected.setTag(true);
        selected.setTextColor(ThemeAttributes.resolveColor(context, R.attr.color_primary_1_inverted));
        selected.setBackgroundColor(ThemeAttributes.resolveColor(context, R.attr.color_primary_1));

        // View.setBackground exists from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
        {
            other.setBackground(ThemeAttributes.resolveDrawable(context, R.attr.onboarding_button_border));
        }
        else
        {
            other.setBackgroundDrawable(ThemeAttributes.resolveDrawable(context, R.attr.onboarding_button_border));
        }

        other.setTag(false);
        other.setTextColor(ThemeAttributes.resolveColor(context, R.attr.color_primary_1));
    }

    /**
     * Handles the Done button on the Share Plan EditText by closing the keyboard.
     *
     * @param editText EditText that uses the Done button on the keyboard.
     */
    public static void hideKeyboardOnDone(final EditText editText)
    {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Consumes only the Done action; returning false leaves every other action to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    hideKeyboard(editText.getContext());
                    editText.clearFocus();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Limit the text length of the EditText based on the current maximum number of rows.
     *
     * @param editText EditText to limit.
     */
    public static void limitDefaultLength(EditText editText)
    {
        // Copied when the filter is built, so later changes to ViewHelper.maxRows do not affect
        // filters already set.
        final int maxRows = ViewHelper.maxRows;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend)
            {
                // 25 characters per row, e.g. 4 rows allow 100 characters.
                int totalLength = maxRows * 25;
                // Room left once the replaced range is removed: with 98 characters, no selection
                // and 5 typed, keep is 2 and only the first 2 are inserted.
                int keep = totalLength - (dest.length() - (dend - dstart));
                // Once the text is at the limit, any non-empty input is rejected even if it would
                // replace a selection.
                if (handleFilter(totalLength, dest, source.toString()))
                {
                    return "";
                }

                if (keep <= 0)
                {
                    return "";
                }
                else if (keep >= end - start)
                {
                    return null; // keep original
                }
                else
                {
                    CharSequence sub = source.subSequence(start, start + keep);
                    if (Character.isHighSurrogate(sub.charAt(sub.length() - 1)))
                    {
                        --keep;
                        if (keep == 0)
                        {
                            return "";
                        }
                    }
                    return source.subSequence(start, start + keep);
                }
            }

            private boolean handleFilter(final int totalLength, final Spanned dest, final String src)
            {
                // Empty input, as sent for deletions, always passes, so text can still be
                // shortened at the limit.
                if (dest.length() >= totalLength && !src.equals(""))
                    return true;
                return false;
            }
        };
        // Replaces every filter already set on the field.
        editText.setFilters(FilterArray);
    }

    /**
     * Limit the text of the EditText to the given number of characters.
     * Prevent any characters after the limit has been reached.
     */
    public static void limitLength(final EditText editText, final int maxLength)
    {
        // Same rule as limitDefaultLength with a fixed limit, e.g. maxLength 10, 8 characters with
        // 2 selected and 5 typed gives keep 4.
        InputFilter filter = new InputFilter()
        {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend)
            {
                // if it will exceed the length, just return an empty string
                int keep = maxLength - (dest.length() - (dend - dstart));
                return (keep <= 0) ? ""
                        : (keep >= end - start) ? null // keep original
                        // cut the source to the 'keep' size
                        : source.subSequence(start, start + keep);
            }
        };
        // Replaces any filters already on the field.
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * Hide keyboard
     */
    public static void hideKeyboard(final Context context)
    {
        // The context must be an Activity; any other Context fails this cast.
        final Activity activity = (Activity) context;
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden unless a focused view with a window token exists.
        if (activity != null && activity.getWindow() != null && activity.getWindow()
                .getCurrentFocus() != null && activity.getWindow()
                .getCurrentFocus().getWindowToken() != null)
        {

            inputManager.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Formats valueText into sourceString and highlights its occurrences with the given color and typeface.
     *
     * @param sourceString    format string
     * @param valueText       value to insert and highlight
     * @param backgroundColor color applied to the entire string
     * @param valueColor      color applied to occurrences of valueText
     * @param sourceTypeface  typeface applied to the entire string
     * @param valueTypeface   typeface applied to occurrences of valueText
     * @return a formatted spannable
     */
    public static Spannable formatHighlighted(String sourceString, String valueText, int backgroundColor, int valueColor, Typeface sourceTypeface, Typeface valueTypeface)
    {
        //Apply default color to entire string
        Spannable text = new SpannableString(String.format(sourceString, valueText));
        // Matches are searched in the formatted text, so occurrences of valueText inside
        // sourceString itself are highlighted too.
        text.setSpan(new ForegroundColorSpan(backgroundColor),
                0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Apply color to occurences of valueText
        text = applyColorToMatches(text, valueText, valueColor);

        //Apply default typeface to entire string
        text.setSpan(new CustomTypefaceSpan("", sourceTypeface),
                0, text.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //Apply typeface to occurences of valueText
        text = applyTypefaceToMatches(text, valueText, valueTypeface);

        // Each helper returns a new SpannableStringBuilder copy, which is why text is reassigned
        // after every call.
        return text;
    }

    /**
     * Highlight words in a supplied String
     *
     * @param source        base string
     * @param backgroundColor a color to apply to base string otherwise unhighlighted
     * @param highlightColor a color to apply to words to hightlight
     * @param sourceTypeface  a typeface to apply to base string
     * @param highlightTypeface a typeface to apply to highlighted words
     * @param words         words to highlight; the first three are used
     *
     * @return formatted spannable
     */
    public static Spannable highlightWords(String source,
                                           int backgroundColor, int highlightColor,
                                           Typeface sourceTypeface, Typeface highlightTypeface,
                                           String ... words)
    {
        //Apply default color to entire string
        Spannable text = new SpannableString(source);
        // The base color and typeface cover the whole string; the per-word spans are added
        // afterwards so they are applied on top.
        text.setSpan(new ForegroundColorSpan(backgroundColor),
                0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Apply default typeface to entire string
        text.setSpan(new CustomTypefaceSpan("", sourceTypeface),
                0, text.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Apply color and font to occurrences to words.
        for (int wordIndex = 0; wordIndex < 3; wordIndex += 1) {
            // Exactly three entries are read: fewer than three throws, extras are ignored, and a
            // null entry is skipped.
            String matchString = words[wordIndex];

            if (matchString != null) {
                // Apply highlight color and font to occurrences of matchString
                text = applyColorToMatches(text, matchString, highlightColor);
                text = applyTypefaceToMatches(text, matchString, highlightTypeface);
            }
        }

        return text;
    }

    /**
     * Localized day of month ordinal name
     *
     * @param context Context object
     * @param day     Integer representing day of month
     */
    public static String getDayOrdinal(Context context, int day)
    {
        // Clamp the input to the range 1..31
        day = Math.max(1, Math.min(31, day));

        // 1-based day to 0-based array index
        TypedArray array = context.getResources().obtainTypedArray(R.array.day_of_month_ordinals);
        // E.g. day 0 and day 1 both read index 0; day 40 reads index 30.
        String result = array.getString(day - 1);
        // Recycled right after reading, as a TypedArray must be before it is dropped.
        array.recycle();

        return result;
    }

    /**
     * Format the given date as 'Jan 1, 2000'
     *
     * @param date Date
     * @return String
     */
    public static String formatMonthDateYear(Date date)
    {
        return DateFormatBuilder
                .getBestFormat("MMM d, yyyy", Locale.getDefault())
                .format(date);
    }

    /**
     * Return if the plan is expired based on its ExpirationDate
     * @param plan the plan to check
     * @return true or false
     */
    public static boolean isExpired(final IPlanConfig plan)
    {
        // A null plan or a plan without an expiration date never counts as expired.
        boolean isExpired = false;
        if (plan != null)
        {
            final Date today = new Date();
            final Date expirationDate = plan.getExpirationDate();
            // Compared against the current moment, so a date earlier today is already expired.
            if (expirationDate != null && expirationDate.compareTo(today) < 0)
            {
                isExpired = true;
            }
        }

        return isExpired;
    }

    /**
     * Get plan title given plan mode
     */
    public static String getPlanModeTitle(Context context, PlanModeTypeEnum planModeType)
    {
        return getPlanModeTitle(context, planModeType, false, false);
    }

    /**
     * Get plan title given plan mode
     */
    public static String getPlanModeTitle(Context context, PlanModeTypeEnum planModeType, boolean isGroupPlan, boolean isCurrentDevice)
    {
        int stringId;
        // A null planModeType throws here; any mode other than Mobile or Roaming gets the WiFi
        // title.
        switch (planModeType)
        {
            case Mobile:
                // Group plans: the current device gets the shared-plan title, other devices the
                // individual header.
                stringId = isGroupPlan ? (isCurrentDevice ? R.string.Title_SharePlanConfig : R.string.Summary_Plan_IndividualHeader) : R.string.Title_Mobile_Camel;
                break;
            case Roaming:
                stringId = R.string.Title_Roaming_Camel;
                break;
            default:
                stringId = R.string.Title_WiFi_Camel;
        }
        return context.getString(stringId);
    }

    /**
     * Get plan app icons given plan mode
     */
    public static String getPlanModeIcon(Context context, final PlanModeTypeEnum planModeType)
    {
        return getPlanModeIcon(context, planModeType, false);
    }

    /**
     * Get plan app icons given plan mode
     */
    public static String getPlanModeIcon(Context context, final PlanModeTypeEnum planModeType, boolean isGroupPlan)
    {
        int stringId;
        // Same fallback as getPlanModeTitle: unlisted modes get the WiFi icon, and a null mode
        // throws.
        switch (planModeType)
        {
            case Mobile:
                stringId = isGroupPlan ? R.string.ic_shared : R.string.ic_mobile;
                break;
            case Roaming:
                stringId = R.string.ic_roaming;
                break;
            default:
                stringId = R.string.ic_wifi;
        }
        return context.getString(stringId);
    }

    /**
     * Writes prefix and number, drawing the prefix and the digits after the decimal point as
     * superscript.
     */
    public static SpannableString formatSuperscriptNumber(float number, boolean decimal, String prefix, int fontSize, NumberFormat formatter, char decimalPoint)
    {
        String intNumber = formatter.format(number);

        // Decimal digits are scaled by about 0.643, e.g. fontSize 28 gives 18; when decimal is
        // false they keep fontSize.
        int subFontSize = decimal?(int)(fontSize * 0.64285714285714285714285714285714f): fontSize;

        // Swapping the decimal point for a space keeps the length, so offsets taken from intNumber
        // still line up.
        SpannableString result = new SpannableString(String.format(
                "%s%s",prefix, intNumber.replace(decimalPoint, ' ')));
        result.setSpan(new SuperscriptSpan(), 0, prefix.length(), 0);
        result.setSpan(new AbsoluteSizeSpan(fontSize), 0, prefix.length(), 0);
        // The +1 moves intNumber offsets past the prefix and so assumes a one-character prefix.
        // With no decimal point, indexOf gives -1 and these spans start at 0, covering the whole
        // string.
        result.setSpan(new AdjustedSuperscriptSpan(), intNumber.indexOf(decimalPoint)+1, intNumber.length()+1, 0);
        result.setSpan(new AbsoluteSizeSpan(subFontSize), intNumber.indexOf(decimalPoint)+1, intNumber.length()+1, 0);

        return result;

    }

    /**
     * Minor modification to {@link SuperscriptSpan} to adjust the superscript to be more legible.
     */
    private static class AdjustedSuperscriptSpan extends SuperscriptSpan
    {
        /**
         * Does not call super, so this shift replaces the stock half-ascent shift; ascent is
         * negative, e.g. -25 raises the text by 10.
         */
        @Override
        public void updateDrawState(TextPaint tp)
        {
            tp.baselineShift += (int) (tp.ascent() / 2.5);
        }
    }

    /**
     * Applies the typeface to every occurrence of the target text.
     */
    private static Spannable applyTypefaceToMatches(Spannable text, String target, Typeface typeface)
    {
        Spannable spannable = new SpannableStringBuilder(text);
        // Quoted so the target is matched literally, not as a regular expression.
        Pattern p = Pattern.compile(Pattern.quote(target));
        // Matches are found in the input while spans go on a copy, so the input Spannable is left
        // unchanged.
        Matcher m = p.matcher(text);
        while (m.find())
        {
            spannable.setSpan(new CustomTypefaceSpan(target, typeface),
                    m.start(),
                    m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Applies the color to every occurrence of the target text.
     */
    private static Spannable applyColorToMatches(Spannable text, String target, int color)
    {
        // Works like applyTypefaceToMatches, with one ForegroundColorSpan per literal match.
        Spannable spannable = new SpannableStringBuilder(text);
        Pattern p = Pattern.compile(Pattern.quote(target));
        Matcher m = p.matcher(text);
        while (m.find())
        {
            spannable.setSpan(new ForegroundColorSpan(color),
                    m.start(),
                    m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }
}
