package com.velnovel.android.da.common.utilities;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.ISyncService;

/**
 * JsonContextUtil.java
 * 
 * A class to read and write classes to/from the preference context with the SyncService using Json
 *
 */
public class JsonContextUtil 
{  
    // ////////////////////////
    // CLASS VARIABLES 
    // ////////////////////////
 
    private final static String TAG = "JsonContextUtil";
    
    private final static Gson mGson = new Gson();
    
    // ////////////////////////
    // PUBLIC METHODS 
    // ////////////////////////
    
    /**
     * Reads a json preference from the context and casts to the specified type
     * @param <T>
     * @param key The preference key name to read
     * @param typeClass The class to cast the object to
     * @param syncService The ISyncService to use to read from the context
     * @return The value of the object read from the context if found, otherwise null
     */
    public static <T> T readFromJsonPreference(String key, Class<T> typeClass, ISyncService syncService)
    {
        T preferenceObject = null;
        
        try
        {
            // Get the json value from the remote service
            try
            {
                String jsonPreference = syncService.fetchPreference(key, "");
                preferenceObject = convertFromJson(jsonPreference, typeClass);
            }        
            catch(RemoteException e)
            {
              Log.e(TAG, "Caught an RemoteException when reading from a json preference. e: " + e.getMessage());
            }
        }
        catch(Throwable e)
        {
            // Any other failure leaves the result as null
        }
        
        return preferenceObject;
    }

    /**
     * Writes a json preference object to the context
     * @param <T>
     * @param key The preference key name to write
     * @param object The object to write
     * @param typeClass The type class to cast the object to (for generics support)
     * @param syncService The ISyncService to use to read from the context
     * @return Whether the write was successful or not
     */
    public static <T> boolean writeToJsonPreference(String key, T object, Class<T> typeClass, ISyncService syncService)
    {
        boolean writeSuccessful = false;

        try
        {
            // Write the json preference to the remote service
            try
            {
                String value = convertToJson(object, typeClass);
                writeSuccessful = syncService.updatePreference(key, value);
            }
            catch(RemoteException e)
            {
                Log.e(TAG, "Caught an RemoteException when reading from a json preference. e: " + e.getMessage());
            }
        }
        catch(Throwable e)
        {
            // Any other failure is reported as an unsuccessful write
        }
        
        return writeSuccessful;
    }
    
    public static <T> String convertToJson(T object, Class<T> type)
    {
        String json = null;
   
        json = mGson.toJson(object, type);
        
        return json;
    }
    
    public static <T> T convertFromJson(String json, Class<T> type)
    {
        T object = null;        
            
        object = mGson.fromJson(json, type);            

        return object;
    }
}
