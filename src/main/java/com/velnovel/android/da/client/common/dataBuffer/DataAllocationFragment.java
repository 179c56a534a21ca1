package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.SharedPlanUtil;
import com.velnovel.android.da.client.common.interfaces.SharedPlanHost;

import java.util.List;

/**
 * A fragment that allows the user to edit the data allocation of each device on the group
 */
public final class DataAllocationFragment extends BaseFragment
{
    /**
     * Candidate step sizes, in multiples of the display unit.
     * Used to pick the seek bar step when in absolute mode.
     */
    private static final double[] quotaSteps = new double[] { 0.01, 0.05, 0.1, 0.25, 0.5, 2, 4,
            16, 64, 128, 512 };

    /**
     * Reference to the activity that attached this fragment
     */
    private SharedPlanHost                       host;

    /**
     * A temporary variable that stores the total allocation among all the devices on this group
     */
    public long                                  allocatedTotal;

    /**
     * A list of {@link SharedPlanDevice devices} that needs allocation
     */
    public List<SharedPlanDevice>                devices;

    /**
     * Used to indicate whether the devices have been allocated equally
     */
    public boolean                               allocationsEquallyDivided;

    /**
     * Container for the layout of each row of the devices
     */
    private LinearLayout                         devicesContainer;

    /**
     * An instance of the LayoutInflater
     */
    private LayoutInflater                       inflater;

    /**
     * Shows the total allocated
     */
    private TextView                             allocatedText;

    /**
     * Textview that shows the remaining data allocation
     */
    private TextView                             remainingText;

    /**
     * The color that indicate a warning.
     */
    private int                                  warningColor;

    /**
     * The color that indicate the normal text color.
     */
    private int                                  textColor;

    /**
     * The biggest allocation that a device under this Shared Plan can get
     */
    private long                                 usageLimit;

    /**
     * The type of this shared plan that we're allocating. Relative or Absolute
     */
    private SharedPlanQuotaTypeEnum              quotaType;

    /**
     * Steps for this fragment to increment or decrement the seek bar progress/transformation.
     */
    private long                                 stepSize;

    /**
     * Maximum for the seek bar. Results from usage limit divided by step size.
     */
    private int                                  maxProgress;

    /**
     * Unit of data displayed in this fragment
     */
    private BinaryUnitType                       unitType;

    /**
     * Storage for the initial allocations from the devices list we've been provided with
     * Used to determine if anything has changed due to user interaction
     */
    private long[]                               initialQuotas;

    /**
     * Whether the devices were equally split when we started and allocations didn't exist.
     * Used to determine if anything has changed when allocations didn't exist in the Shared Plan.
     */
    private boolean                              initiallyEqual;

    /**
     * Only a SharedPlanHost is kept. Any other activity leaves host null, and onCreate
     * dereferences host on its first line.
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        //Ensure the host is of the shared plan host type 
        if (activity instanceof SharedPlanHost)
        {
            host = (SharedPlanHost) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Update the usage limit and unit of display for this plan
        usageLimit = host.getSharedPlanConfig().getUsageLimit();
        // The unit is picked once from the plan limit. It is used for every label and for scaling
        // the step candidates below.
        unitType = BinaryUnitType.getBestFitUnit(usageLimit);

        //Get a list of devices from the host
        devices = host.getDevices();

        //Obtain the quota type from the host
        quotaType = host.getSharedPlanConfig().getSharedPlanGroup().getQuotaType();

        //Initializing the progress bar steps when the quota type is absolute
        if (quotaType.equals(SharedPlanQuotaTypeEnum.Absolute))
        {
            //Find the nearest step value to use as increment/decrement step.
            //Target is 5% of the usage limit
            long bestIncrement = usageLimit / 20;
            //Fall back to the largest step when no pair of steps brackets the target
            long increment = (long) quotaSteps[quotaSteps.length - 1] * unitType.getCode();
            // Looks for the pair of neighbouring candidates that brackets the 5% target and takes
            // the nearer one, with ties going to the larger. Example in display units: a 64-unit
            // limit gives a target of 3.2, which lies between 2 and 4 and is nearer 4. The bar
            // then gets 64 / 4 + 1 = 17 positions.
            for (int i = 0; i < quotaSteps.length - 1; i++)
            {
                double from = quotaSteps[i] * unitType.getCode();
                double to = quotaSteps[i + 1] * unitType.getCode();

                if ((from <= bestIncrement && bestIncrement < to)
                        || i == quotaSteps.length - 1)
                {
                    increment = ((bestIncrement - from) < (to - bestIncrement)) ? (long) from
                            : (long) to;
                    break;
                }
            }

            //Establish step size
            stepSize = increment;
            //Establish maximum number of progress values
            maxProgress = (int) Math.ceil(usageLimit / stepSize) + 1;
        }

        //Get the application's default color
        textColor = resolveThemeAttr(R.attr.color_text_default);
        warningColor = resolveThemeAttr(R.attr.color_warning);

        //Store the initial quotas of the devices we've been provided with
        initialQuotas = new long[devices.size()];
        // This snapshot is taken before buildDeviceRows (run from onViewCreated) writes equal
        // shares into the devices, so devices without an allocation are recorded as 0.
        for (int i = 0; i < devices.size(); i++)
        {
            initialQuotas[i] = devices.get(i).getQuota();
        }

        //Store the initial allocation state
        initiallyEqual = !SharedPlanUtil.hasAllocations(devices)
                || SharedPlanUtil.isAllocationsEquallyDivided(devices, usageLimit);
    }

    /**
     * Change in allocation requires a save.
     * Change is defined as the currently displayed quotas not matching the initial ones.
     * 
     * @return True if any allocation has changed since viewing this fragment
     */
    public final boolean hasChanges()
    {
        // If the split was equal at the start and still is, no change is reported, even though
        // equal shares were written over zero quotas. Otherwise quotas are compared by index,
        // which assumes the device list keeps the order and size it had in onCreate.
        boolean hasChanges = false;

        //No changes if unallocated and equally split all along
        if (!(allocationsEquallyDivided && initiallyEqual))
        {
            //Check for any allocation changes from we first obtain
            for (int i = 0; i < devices.size(); i++)
            {
                if (initialQuotas[i] != devices.get(i).getQuota())
                {
                    hasChanges = true;
                }
            }
        }

        return hasChanges;
    }

    /**
     * Clears every quota and redraws the rows. allocatedTotal must be zeroed first because
     * buildDeviceRows adds each device's quota onto it.
     */
    public final void resetAllocations()
    {
        //First, clear allocations
        for (SharedPlanDevice item : devices)
        {
            item.setQuota(0);
        }
        allocatedTotal = 0;

        //Then, recreate elements.
        devicesContainer.removeAllViews();
        buildDeviceRows();
        //Update remaining and allocated.
        updateTotals();
    }

    /**
     * The inflater is kept because buildDeviceRows inflates one row per device after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keep the layout inflater so that we can inflate our elements
        this.inflater = inflater;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.data_allocation_fragment, container, false);
    }

    /**
     * Rows are built before updateTotals because allocatedTotal is summed while the rows are
     * built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //Obtain the GUI components of the fragment 
        TextView totalText = (TextView) view.findViewById(R.id.txtTotal);
        TextView planLimitText = (TextView) view.findViewById(R.id.txtPlanLimit);
        devicesContainer = (LinearLayout) view.findViewById(R.id.devices_container);
        allocatedText = (TextView) view.findViewById(R.id.txtAllocated);
        remainingText = (TextView) view.findViewById(R.id.txtRemaining);

        //Build the layout of rows within the devices container
        allocatedTotal = 0;
        buildDeviceRows();

        //Update the allocated and remaining text views
        updateTotals();

        //Set the total text accordingly
        totalText.setText(String.format(getString(R.string.Timer_Total), ""));

        //Set the plan's limit
        planLimitText.setText(BinaryUnitType.byteCountToString(host.getContext(), usageLimit,
                unitType, 2));
    }

    /**
     * Updates the text view of the total allocated and the remaining amount in the plan
     */
    private void updateTotals()
    {
        //Determine if there are remaining allocations
        boolean remainder;

        // In relative mode allocatedTotal is a percentage. It is converted for display by
        // multiplying before dividing, which keeps precision: 40 percent of a limit of 1000 shows
        // 400 allocated and 600 remaining. At 100 percent or more the remaining text is hidden and
        // the allocated text uses the normal color.
        if (quotaType.equals(SharedPlanQuotaTypeEnum.Relative))
        {
            //Determine if there are remaining allocations
            remainder = allocatedTotal < 100;

            //Update the total of allocation
            updateAllocated(remainder, (allocatedTotal * usageLimit) / 100);

            //Update the value of remaining balance
            updateRemaining(remainder, ((100 - allocatedTotal) * usageLimit) / 100);
        }
        else
        {
            //Determine if there are remaining allocations
            remainder = allocatedTotal < usageLimit;

            //Update the total of allocation
            updateAllocated(remainder, allocatedTotal);

            //Update the value of remaining balance
            updateRemaining(remainder, (usageLimit - allocatedTotal));
        }
    }

    /**
     * Updates the view for the remaining amount allocatable
     */
    private void updateRemaining(boolean remainder, long remainderValue)
    {
        //Update the total of remaining according to the remainder boolean
        if (remainder)
        {
            //Check if the view is invisible, set it to visible
            if (remainingText.getVisibility() == View.INVISIBLE)
            {
                // Elsewhere this view is only made INVISIBLE, never GONE, so it keeps its space
                // and the layout does not shift.
                remainingText.setVisibility(View.VISIBLE);
            }

            //Set the remaining total
            remainingText.setText(String.format(
                    getString(R.string.Summary_BudgetRemainingAmount_Lowercase),
                    BinaryUnitType.byteCountToString(
                            host.getContext(),
                            remainderValue,
                            unitType, 2)));
        }
        else
        {
            //If there's no remaining total, set the remaining text view to be invisible
            remainingText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the view for the amount allocated currently
     */
    private void updateAllocated(boolean remainder, long total)
    {
        //Set the allocated text
        allocatedText.setText(String.format(getString(R.string.Allocated_Format),
                BinaryUnitType.byteCountToString(host.getContext(), total, unitType, 2)));

        //If there are still remaining values to be allocated, set the color to a warning color
        if (remainder)
        {
            //Warning color
            allocatedText.setTextColor(warningColor);
        }
        else
        {
            //Text color
            allocatedText.setTextColor(textColor);
        }
    }

    /**
     * Builds the row elements which shows the device names and allocations
     */
    private void buildDeviceRows()
    {
        //Determine an equal share
        //Remainder is added to the first item.
        long equalAllocation = 0;
        // Equal shares are computed only when no device has an allocation. In that case the device
        // list must not be empty, or the division throws.
        long remainder = 0;
        if (!SharedPlanUtil.hasAllocations(devices))
        {
            if (quotaType.equals(SharedPlanQuotaTypeEnum.Relative))
            {
                // Example: 100 percent over 3 devices gives 33 each with a remainder of 1.
                equalAllocation = 100 / devices.size();
                remainder = 100 - (equalAllocation * devices.size());
            }
            else
            {
                // If the limit is smaller than the device count, the share is 0. No quota is then
                // written and the existing-allocation branch below is taken.
                equalAllocation = usageLimit / devices.size();
                remainder = usageLimit - (equalAllocation * devices.size());
            }
        }

        //for each of the devices in this list, make a new layout
        for (final SharedPlanDevice item : devices)
        {
            //If there is a computed equal share
            if (equalAllocation > 0)
            {
                //Indicate that allocation is already equally divided
                allocationsEquallyDivided = true;

                // Only the first device gets the remainder, so the shares add up exactly to the
                // limit: 34, 33 and 33 in the example above.
                if (remainder > 0)
                {
                    item.setQuota(equalAllocation + remainder);
                    //Remainder has been allocated
                    remainder = 0;
                }
                else
                {
                    item.setQuota(equalAllocation);
                }
            }
            else
            {
                //Set the equally divided value to whatever the allocations are
                allocationsEquallyDivided = SharedPlanUtil.isAllocationsEquallyDivided(devices,
                        quotaType.equals(SharedPlanQuotaTypeEnum.Relative) ? 100 : usageLimit);
            }

            //Refresh the devices on the host
            host.refreshDevices();

            // Inflate a view along this device's name
            View itemView = inflater.inflate(R.layout.data_allocation_item, devicesContainer, false);

            //Initiate the GUI elements within the new view
            TextView deviceName = (TextView) itemView.findViewById(R.id.device_name);
            // The setProgress calls below run before this row's listener is attached at the end of
            // the loop, so they leave allocatedTotal alone. The total instead takes each quota
            // directly.
            final SeekBar itemAllocation = (SeekBar) itemView
                    .findViewById(R.id.device_allocation_seek_bar);
            final TextView itemAllocationText = (TextView) itemView
                    .findViewById(R.id.device_allocation_text);

            //Set the device name
            deviceName.setText(item.getDeviceFullName());

            //Add this device's quota to the total
            allocatedTotal += item.getQuota();

            //Setup allocation seek bar and text

            //Initialize a listener for the change in allocation of a device
            SeekBar.OnSeekBarChangeListener seekBarListener;

            //Determine the type of the current plan
            if (quotaType.equals(SharedPlanQuotaTypeEnum.Relative))
            {
                //Update the text view with the current item allocation in relative mode
                itemAllocationText.setText(BinaryUnitType.byteCountToString(host.getContext(),
                        (item.getQuota() * usageLimit) / 100, unitType, 2));

                //Set the maximum to 100 percent
                itemAllocation.setMax(100);

                //Set the progress to the current allocation of the item
                itemAllocation.setProgress((int) item.getQuota());

                //Set the listener for when the seek bar has been changed
                seekBarListener = new SeekBar.OnSeekBarChangeListener()
                {
                    //Maintains the last progress to be used to calculate current allocation
                    int lastProgress;

                    // Progress is a percentage. A move that would push the total over 100 is cut
                    // to what is left. With 90 allocated and this bar moving from 20 to 40, the
                    // bar stops at 30 and the total becomes 100. The setProgress call re-enters
                    // here with a difference of 0, so the total is not changed twice.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser)
                    {
                        //Get the difference between the current progress and last progress
                        int incrementDecrement = progress - lastProgress;

                        //Calculate the new allocation
                        if (allocatedTotal + incrementDecrement > 100)
                        {
                            //Check if the total allocated is already 100
                            if (allocatedTotal < 100)
                            {
                                //We can only allocate and refill the values left
                                lastProgress += (int) (100 - allocatedTotal);
                                allocatedTotal = 100;
                            }

                            //Clamp the progress if we try to allocate more than is left
                            seekBar.setProgress(lastProgress);
                        }
                        else
                        {
                            //Set the view's new allocation
                            allocatedTotal += incrementDecrement;
                            lastProgress = progress;
                        }

                        //Update the text view with the current allocation of the device.
                        itemAllocationText.setText(BinaryUnitType.byteCountToString(
                                host.getContext(),
                                (lastProgress * usageLimit) / 100, unitType, 2));

                    }

                    // The bar's own position is the baseline for the differences computed during
                    // this drag.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        //Set the last progress to the current progress of the seek bar
                        lastProgress = seekBar.getProgress();
                    }

                    // The bar position is stored as the quota, so the quota is a percentage.
                    // lastProgress is reset to 0 and is read again at the next touch.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        //Set the quota to the last progress of the seek bar, representing percent
                        item.setQuota(seekBar.getProgress());

                        //Determine if the devices are equally allocated
                        allocationsEquallyDivided = SharedPlanUtil.isAllocationsEquallyDivided(
                                devices, 100);

                        //Finally, refresh the devices on the host
                        host.refreshDevices();

                        //Update allocated and remaining totals
                        updateTotals();

                        //Reset the last progress
                        lastProgress = 0;
                    }
                };
            }
            else
            {
                //Update the text view with the current item allocation in absolute mode
                itemAllocationText.setText(BinaryUnitType.byteCountToString(host.getContext(),
                        item.getQuota(), unitType, 2));

                //Set the maximum to the number of steps
                itemAllocation.setMax(maxProgress);

                //Set the progress to the current allocation of the item
                itemAllocation.setProgress(toProgress(item.getQuota()));

                //Set the listener for when the seek bar has been changed
                seekBarListener = new SeekBar.OnSeekBarChangeListener()
                {
                    //Maintains the last allocation for this device
                    long lastAllocation;

                    // Allocations move in multiples of stepSize. When the total would go over the
                    // limit, this device gets exactly what is left, and the bar jumps to the
                    // matching position. Example in units: limit 64, step 4, total 60, device at 8
                    // dragged to 16. The device ends at 12 and the total at 64, which is not a
                    // step multiple.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser)
                    {
                        //Get the difference in the changed value
                        long diff = ((long) progress * stepSize) - lastAllocation;

                        if (allocatedTotal + diff > usageLimit)
                        {
                            //If the total is not yet reached
                            if (allocatedTotal < usageLimit)
                            {
                                //Add the remaining
                                lastAllocation = (usageLimit - allocatedTotal) + lastAllocation;
                                allocatedTotal = usageLimit;
                            }

                            //Reset to the new allocation if we try to allocate more
                            seekBar.setProgress(toProgress(lastAllocation));
                        }
                        else
                        {
                            //Add the difference to the total
                            allocatedTotal += diff;

                            //Update the last allocation
                            lastAllocation += diff;
                        }

                        //Update the text view with the current allocation of the device
                        itemAllocationText.setText(BinaryUnitType.byteCountToString(
                                host.getContext(), lastAllocation, unitType, 2));
                    }

                    // Starts from the stored quota rather than the bar, because toProgress rounds
                    // up and the bar position may not match the quota.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        //Start from the device's current quota
                        lastAllocation = item.getQuota();
                    }

                    // The quota is stored as an absolute amount here, unlike the percentage stored
                    // in relative mode.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        //Set the quota to the last allocation
                        item.setQuota(lastAllocation);

                        //Determine if the devices are equally allocated
                        allocationsEquallyDivided = SharedPlanUtil.isAllocationsEquallyDivided(
                                devices, usageLimit);

                        //Finally, refresh the devices on the host
                        host.refreshDevices();

                        //Update allocated and remaining totals
                        updateTotals();

                        //Reset the last progress
                        lastAllocation = 0;
                    }
                };
            }
            //Set the previously created change listener
            itemAllocation.setOnSeekBarChangeListener(seekBarListener);

            //Finally, add the inflated view to the container
            devicesContainer.addView(itemView);
        }
    }

    /**
     * Converts given alloction to progress for this fragment.
     * 
     * @param allocation value to convert.
     * @return SeekBar-compatible progress value computed from supplied allocation.
     */
    private int toProgress(long allocation)
    {
        //Return progress value as the number of steps, rounded up.
        return (int) Math.ceil(allocation / (double) stepSize);
    }
}
