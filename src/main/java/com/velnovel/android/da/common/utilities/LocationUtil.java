package com.velnovel.android.da.common.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil 
{
    /**
     * Retrieving the user's country.  Checks first with the SIM, then with the 
     * location provider
     * 
     * @param context The application context
     * @return The user's country
     */
    public static String getCountryIso(Context context)
    {
        String countryIso = null;
        
        // Try the SIM for the country
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            countryIso = telephonyManager.getSimCountryIso();
        }
        else
        {
            countryIso = null;
        }
        
        if (countryIso == null || countryIso.isEmpty())
        {
            // If not found or blank, check the location service
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
            {
                Location lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                
                if (lastKnownNetworkLocation != null)
                {
                    countryIso = getCountryIsoByLocation(context, lastKnownNetworkLocation);
                }
                    
                if (countryIso == null || countryIso.isEmpty())
                {
                    // If still not found or blank, check the GPS location provider
                    Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownGPSLocation != null)
                    {
                        countryIso = getCountryIsoByLocation(context, lastKnownGPSLocation);
                    }
                }
            }
        }
        
        return (countryIso == null || countryIso.isEmpty()) ? null : countryIso.toUpperCase();
    }

    /**
     * Retrieving the user's country from the location provider
     * 
     * @param context The application context
     * @param location The given location
     * @return The user's country
     */
    public static String getCountryIsoByLocation(Context context, Location location)
    {
        String countryCode = null;
        
        if (location != null)
        {
            Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
            
            try
            {
                List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
    
                if (addresses != null && addresses.size() > 0)
                {
                    Address address = addresses.get(0);
                    countryCode = (TextUtils.isEmpty(address.getCountryCode())) ? "" : address.getCountryCode().toLowerCase();
                }
            } 
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return countryCode;
    }
}
