package com.velnovel.android.da.common.utilities;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;

import java.util.Date;
import java.util.List;

/**
 * Helpers for shared plan usage limits, allocations and admin checks.
 *
 */
public class SharedPlanUtil
{
    // ////////////////////////
    // CLASS CONSTANTS 
    // ////////////////////////
    
    private static final String TAG = "SharedPlanUtil";   
    
    // ////////////////////////
    // PUBLIC METHODS 
    // ////////////////////////
    
    /**
     * This utility routine returns the device limits. 
     * 
     * -1 will be returned in the case of an unlimited plan, otherwise the device's share
     * of the adjusted plan limit, based on a relative or absolute allocation
     * 
     * @param sharedPlanDevice - the device
     * @param sharedPlanGroup - the group 
     * @param sharedPlanConfigDetails - the plan details for the shared plan 
     * @param allDevices - the list of devices for the account
     * @return limit - the usage limit for the given device
     */
    public static long getUsageLimitForDevice(SharedPlanDevice sharedPlanDevice, SharedPlanGroup sharedPlanGroup, SharedPlanPlanConfig sharedPlanConfigDetails, List<SharedPlanDevice> allDevices)
    {
        new StringBuilder("getUsageLimitForDevice: ").append(sharedPlanDevice);
        
        long limit = 0;
        
        long planLimit  = sharedPlanConfigDetails.getUsageLimit();
        
        if (planLimit < 0)
        {
            // This is an unlimited plan
            return -1L;
        }
        else
        {
            // Adjust quota if it's needed
            long adjustedPlanLimit = Math.max(0L, planLimit - sharedPlanConfigDetails.getPlanAdjustmentValueAtTime(new Date()));
            
            // Save local variables
            long localQuota = sharedPlanDevice.getQuota();
            SharedPlanQuotaTypeEnum localQuotaType = sharedPlanGroup.getQuotaType();
            
            // Validate Quota is set, if no, set type to relative and partition the quota evenly across the devices
            if(!SharedPlanUtil.hasAllocations(allDevices) || localQuotaType == SharedPlanQuotaTypeEnum.Unknown)
            {
                localQuotaType = SharedPlanQuotaTypeEnum.Relative;
                
                // Avoid a divide by 0 if for whatever reason all of the devices are removed
                localQuota = 100 / ((allDevices.size() == 0) ? 1 : allDevices.size());
            }
            
            // Determine the limit based on whether the allocation is absolute or relative
            switch (localQuotaType)
            {
                case Relative:
                {
                    limit = (long) (((float) localQuota / 100.0F) * (float) adjustedPlanLimit);                 
                    break;
                }
                case Absolute:
                {
                    // Avoid a divide by 0 if for whatever reason the absolute limit of usage is 0
                    limit = (planLimit == 0) ? 0 :(long) (((float) localQuota / (float) planLimit) * (float) adjustedPlanLimit);
                    break;
                }
                default:
                {
                    Log.e(TAG, "We shouldn't be here!");
                }
                
            }
        }
        
        return limit;

    }
    
    /**
     * This utility function will return true if any of the devices have allocations greater than 0, false otherwise
     * 
     * @param sharedPlanDevices - the list of all devices for the account
     * @return - if any of the devices have allocations greater than 0
     */
    public static boolean hasAllocations(List<SharedPlanDevice> sharedPlanDevices)
    {
        long totalAllocation = 0;

        for(SharedPlanDevice sharedPlanDevice : sharedPlanDevices)
        {
            totalAllocation += sharedPlanDevice.getQuota();
        }
    
        return (totalAllocation > 0);

    }
    
    /**
     * This utility function will return true if the allocations are equally divided as a percentage 
     * 
     *  Equally means that this must match one of the following states
     *  1. There is an equal split for X number of devices and a remainder of left over quota (i.e. 100 for 3 = 33/33/34)
     *  2. There is an equal split for all devices X (i.e. 300 for 3 = 100/100/100)
     * 
     * AT NO POINT should at any stage be an unequal split (i.e. 55/22/22/1)
     * 
     * @param sharedPlanDevices - the list of all devices for the account
     * @param baseQuota - the total quota to divide across the devices
     * @return - if the allocations are equally divided by weight as a percentage 
     */
    public static boolean isAllocationsEquallyDivided(List<SharedPlanDevice> sharedPlanDevices, long baseQuota)
    {
        long equalAllocationWeight = baseQuota / sharedPlanDevices.size(); // Truncate any remainders
        long remainderAllocationWeight = (long) (baseQuota - (equalAllocationWeight*sharedPlanDevices.size()));
     
        boolean allEqual = true;
        boolean foundSingle = false;
        
        for(SharedPlanDevice sharedPlanDevice : sharedPlanDevices)
        {
            if(sharedPlanDevice.getQuota() != equalAllocationWeight)
            {
                if(remainderAllocationWeight > 0 && foundSingle == false)
                {
                    // Check for the remainder percentage
                    if(sharedPlanDevice.getQuota() == equalAllocationWeight + remainderAllocationWeight)
                    {
                        foundSingle = true;
                        continue;
                    }
                }
                allEqual = false;
            }
        }
        
        return allEqual;
    }
    
    /**
     * Checks if the hash matches the hash based on the user information.
     * 
     * @param storedHash the hash to check against
     * @param accountId the account id associated with the device
     * @param deviceGuid the device guid
     * @return true if the Md5 hash matches
     */
    public static boolean isSharedPlanAdmin(String storedHash, String accountId, String deviceGuid)
    {   
        // Create the Md5 hash of the strings passed in
        return StringUtil.equals(storedHash, Util.md5(accountId + deviceGuid.toLowerCase().substring(0, 32)));
    }
}
