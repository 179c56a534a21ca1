/*
 * A debug screen that collects amounts of mobile usage to generate (domestic and roaming data,
 * domestic, long distance and roaming voice minutes and texts) plus a period length, and sends
 * them to a debug command receiver inside the same app. onCreate fills each row of the inflated
 * layout with a title, a default value and, for data and period, a popup menu whose choice is
 * stored in the button's tag. When Generate is tapped, the click handler reads every field and
 * converts the period to days with getPeriodDays. It converts minutes to seconds and data amounts
 * to bytes, then broadcasts everything as one comma-separated string. Fields that do not parse as
 * integers become 0 through parseAmount.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;

import java.util.Calendar;
import java.util.Locale;

public class DebugDataGenerationActivity extends DrawerActivity
{
    private EditText dataAmountEdit;
    /**
     * The unit is read back from this button's tag, not its text, as a BinaryUnitType, so the tag
     * must always hold one.
     */
    private IcomoonIconButton dataUnitButton;
    
    private EditText roamingDataAmountEdit;
    /**
     * Same tag rule as dataUnitButton, but for the roaming data row.
     */
    private IcomoonIconButton roamingDataUnitButton;
    private EditText voiceMinutesEdit;
    private EditText longDistanceMinutesEdit;
    private EditText textCountEdit;
    private EditText longDistanceTextCountEdit;
    
    private EditText roamingVoiceMinutesEdit;
    private EditText roamingTextCountEdit;
    
    private EditText periodCountEdit;
    /**
     * Its tag holds one of the strings "days", "weeks" or "months", which getPeriodDays switches
     * on; the tag must be set before Generate is tapped.
     */
    private IcomoonIconButton periodButton;
    
    /**
     * Sent as the last value of the payload, as 1 when checked and 0 otherwise.
     */
    private CheckBox startTodayCheckBox;
    
	public DebugDataGenerationActivity()
	{
		super(R.string.OK, true, true, R.layout.phone_layout_empty, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		LinearLayout contentFrame = (LinearLayout)findViewById(R.id.content_frame);
        // Inflated with attachToRoot false and then added explicitly, so the content gets layout
        // params from contentFrame but is added only once.
        View contentView = LayoutInflater.from(this).inflate(R.layout.debug_date_gen, contentFrame, false);
        contentFrame.addView(contentView);
        
        Button generateButton = (Button) findViewById(R.id.btn_generate);
        generateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Domestic data limit
                long bytes = BinaryUnitType.stringToByteCount(dataAmountEdit.getText().toString(), (BinaryUnitType)(dataUnitButton.getTag()));
              
                // Roaming data limit
                long roamingBytes = BinaryUnitType.stringToByteCount(roamingDataAmountEdit.getText().toString(), (BinaryUnitType)(roamingDataUnitButton.getTag()));
                
                // Runs before the parseAmount calls; like them, non-numeric period text counts as 0.
                int period = getPeriodDays(DebugDataGenerationActivity.this);
                // Encoded as an integer because every value in the payload is formatted with %d.
                int startToday = startTodayCheckBox.isChecked()?1:0;
                
                // Minutes are sent as seconds, for example the default 1000 voice minutes become
                // 60000.
                int secondsPerMinute = 60;
                // Domestic voice limit
                int voiceSeconds = parseAmount(voiceMinutesEdit) * secondsPerMinute;
                
                // Domestic text limit
                int smsCount = parseAmount(textCountEdit);
                
                // Roaming voice limit
                int roamingVoiceSeconds = parseAmount(roamingVoiceMinutesEdit) * secondsPerMinute;
                
                // Roaming text limit
                int roamingSmsCount = parseAmount(roamingTextCountEdit);
                
                // Long distance voice limit
                int longDistanceSeconds = parseAmount(longDistanceMinutesEdit) * secondsPerMinute;
                
                // Long distance text limit
                int longDistanceSmsCount = parseAmount(longDistanceTextCountEdit);
                
                // setPackage limits delivery to receivers in this app's own package.
                Intent intent = new Intent(IntentTypeEnum.DebugCommands.getAction());
                intent.setPackage(getPackageName());
                // The receiver is selected by this secure code together with the command and
                // sub-task ids below; these values must match what the receiver expects.
                intent.putExtra("secure_code", DebugHelper.DEBUG_SECURE_CODE);
                intent.putExtra("debug_cmd_id",22);
                intent.putExtra("sub_task_id",6);
                // Order matters to the receiver: period days, domestic bytes, roaming bytes,
                // voice, roaming voice and long distance seconds, then domestic, roaming and long
                // distance texts, then the start-today flag. With the defaults the string ends in
                // 60000,6000,6000,1000,100,100 followed by the flag. Locale.US keeps the digits
                // plain ASCII whatever the device locale.
                intent.putExtra("sub_task_extra",
                        String.format(
                                Locale.US,
                                "%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
                                period,
                                bytes,
                                roamingBytes,
                                voiceSeconds,
                                roamingVoiceSeconds,
                                longDistanceSeconds,
                                smsCount,
                                roamingSmsCount,
                                longDistanceSmsCount,
                                startToday));               
                
                sendBroadcast(intent);
    
            }
        });
        
        Button dateTimeSettingButton = (Button) findViewById(R.id.btn_date_settings);
        dateTimeSettingButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system date settings; the months period is counted from the device's
                // current date, so changing the date here changes the number of days generated.
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
            }
        });

        ((TextView)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.title)).setText("Data to generate");
        dataUnitButton = (IcomoonIconButton) findViewById(R.id.row_data_limit_domestic).findViewById(R.id.dropdown);
        dataUnitButton.setText("GB");
        // The tag starts as Gibibyte to match the "GB" text, because generation reads only the
        // tag.
        dataUnitButton.setTag(BinaryUnitType.Gibibyte);
        dataAmountEdit = (EditText)findViewById(R.id.row_data_limit_domestic).findViewById(R.id.edit_text);
        dataAmountEdit.setText("6");
        // Decimal input is allowed here because the text goes to stringToByteCount rather than
        // parseAmount, which accepts only integers.
        dataAmountEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        // Setup the data unit button
        final PopupMenu dataUnitMenu = new PopupMenu(this, dataUnitButton, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);
        dataUnitMenu.getMenu().add("MB");
        dataUnitMenu.getMenu().add("GB");
        dataUnitMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                dataUnitButton.setText(item.getTitle().toString());
                // Any title other than "MB" maps to Gibibyte, so the two menu entries above cover
                // both units.
                dataUnitButton.setTag(item.getTitle().toString().equals("MB") ? BinaryUnitType.Mebibyte : BinaryUnitType.Gibibyte);
                return false;
            }
        });
        
        dataUnitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dataUnitMenu.show();                
            }
        });
        
        ((TextView)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.title)).setText("Data to generate");
        // Mirrors the domestic data row, with its own menu and a default of 3 GB.
        roamingDataUnitButton = (IcomoonIconButton) findViewById(R.id.row_data_limit_roaming).findViewById(R.id.dropdown);
        roamingDataUnitButton.setText("GB");
        roamingDataUnitButton.setTag(BinaryUnitType.Gibibyte);
        roamingDataAmountEdit = (EditText)findViewById(R.id.row_data_limit_roaming).findViewById(R.id.edit_text);
        roamingDataAmountEdit.setText("3");
        roamingDataAmountEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        // Setup the roaming data unit button
        final PopupMenu roamingDataUnitMenu = new PopupMenu(this, roamingDataUnitButton, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);
        roamingDataUnitMenu.getMenu().add("MB");
        roamingDataUnitMenu.getMenu().add("GB");
        roamingDataUnitMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                roamingDataUnitButton.setText(item.getTitle().toString());
                roamingDataUnitButton.setTag(item.getTitle().toString().equals("MB") ? BinaryUnitType.Mebibyte : BinaryUnitType.Gibibyte);
                return false;
            }
        });
        
        roamingDataUnitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                roamingDataUnitMenu.show();                
            }
        });

        

        ((TextView)findViewById(R.id.row_voice_limit).findViewById(R.id.title)).setText("Voice minutes to generate");
        ((TextView)findViewById(R.id.row_voice_limit).findViewById(R.id.unit)).setText("minutes");
        voiceMinutesEdit = (EditText)findViewById(R.id.row_voice_limit).findViewById(R.id.edit_text);
        voiceMinutesEdit.setText("1000");
        // Integer-only input, since these fields are read with parseAmount.
        voiceMinutesEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        ((TextView)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.title)).setText("Long distance minutes");
        ((TextView)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.unit)).setText("minutes");
        longDistanceMinutesEdit = (EditText)findViewById(R.id.row_voice_limit_long_distance).findViewById(R.id.edit_text);
        longDistanceMinutesEdit.setText("100");
        longDistanceMinutesEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        ((TextView)findViewById(R.id.row_text_limit).findViewById(R.id.title)).setText("Text messages to generate");
        ((TextView)findViewById(R.id.row_text_limit).findViewById(R.id.unit)).setText("texts");
        textCountEdit = (EditText)findViewById(R.id.row_text_limit).findViewById(R.id.edit_text);
        textCountEdit.setText("1000");
        textCountEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        ((TextView)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.title)).setText("Long distance messages");
        ((TextView)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.unit)).setText("texts");
        longDistanceTextCountEdit = (EditText)findViewById(R.id.row_text_limit_long_distance).findViewById(R.id.edit_text);
        longDistanceTextCountEdit.setText("100");
        longDistanceTextCountEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        ((TextView)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.title)).setText("Voice minutes to generate");
        ((TextView)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.unit)).setText("minutes");
        roamingVoiceMinutesEdit = (EditText)findViewById(R.id.row_voice_limit_roaming).findViewById(R.id.edit_text);
        roamingVoiceMinutesEdit.setText("100");
        roamingVoiceMinutesEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        ((TextView)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.title)).setText("Text messages to generate");
        ((TextView)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.unit)).setText("texts");
        roamingTextCountEdit = (EditText)findViewById(R.id.row_text_limit_roaming).findViewById(R.id.edit_text);
        roamingTextCountEdit.setText("100");
        roamingTextCountEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        
        ((TextView)findViewById(R.id.row_data_period).findViewById(R.id.title)).setText("Period to generate");
        periodButton = (IcomoonIconButton) findViewById(R.id.row_data_period).findViewById(R.id.dropdown);
        periodButton.setText("months");
        // Tag and text both start as "months" so the first Generate without opening the menu takes
        // the months branch of getPeriodDays.
        periodButton.setTag("months");
        periodCountEdit = (EditText)findViewById(R.id.row_data_period).findViewById(R.id.edit_text);
        periodCountEdit.setText("3");
        periodCountEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        // Setup the period button
        final PopupMenu periodMenu = new PopupMenu(this, periodButton, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);
        periodMenu.getMenu().add("days");
        periodMenu.getMenu().add("weeks");
        periodMenu.getMenu().add("months");
        periodMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                periodButton.setText(item.getTitle().toString());
                // The raw title is stored so it matches the case labels in getPeriodDays exactly.
                periodButton.setTag(item.getTitle().toString());
                return false;
            }
        });
        
        periodButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                periodMenu.show();                
            }
        });
        
        startTodayCheckBox = (CheckBox)findViewById(R.id.cb_start_today);
	}
	
	/**
	 * Turns the period count and unit into a number of days. "days" has no case and returns the
	 * count unchanged, and "weeks" multiplies it by 7. For "months" it counts the days already
	 * passed this month plus the full lengths of the previous N months. For example, on 15 March
	 * of a non-leap year with count 2, it gives 14 + 28 (February) + 31 (January) = 73.
	 */
	static int getPeriodDays(DebugDataGenerationActivity activity)
	{
        // Empty or non-numeric text counts as 0.
        int result = parseAmount(activity.periodCountEdit);
        switch((String)(activity.periodButton.getTag()))
        {
            case "weeks":
                // For example, 3 weeks become 21 days.
                result *= 7;
                break;
            case "months":
            {
                Calendar c = Calendar.getInstance();
                // On the first of the month no days of the current month are counted.
                if(c.get(Calendar.DAY_OF_MONTH) != 1)
                {
                    // Counts the days before today, not today itself, so the 15th gives 14.
                    result = c.get(Calendar.DAY_OF_MONTH) - 1;
                    // Moving to the 1st makes the step back below land on the last day of the
                    // previous month.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                }
                else
                {
                    result = 0;
                }
                // Step back into the previous month
                c.add(Calendar.DAY_OF_YEAR, -1);
                // The count is parsed again because result was overwritten with the current
                // month's days above; a count of 0 leaves only those days.
                for(int i = parseAmount(activity.periodCountEdit); i > 0; --i)
                {
                    // getActualMaximum accounts for leap years, so February adds 29 in a leap
                    // year.
                    result += c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    // Stepping back from a month's last day may clamp to an earlier day, but only
                    // the month matters to getActualMaximum, so the totals stay correct.
                    c.add(Calendar.MONTH, -1);
                }
            }
                break;
        }
        return result;
	}

    // Helper function to parse limit values; 0 if the text is not a number
    private static int parseAmount(EditText edit)
    {
        // Stays 0 when parsing fails, for example on empty text, non-digits or a value too large
        // for an int; negative values pass through unchanged.
        int amount = 0;
    
        try
        {
            amount = Integer.parseInt(edit.getText().toString());
        }
        catch(NumberFormatException e)
        {
            Log.e("DebugDataGen", e.getMessage(), e);
        }
        
        return amount;
    }
}
