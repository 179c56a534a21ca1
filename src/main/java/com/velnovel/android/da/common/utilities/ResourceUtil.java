package com.velnovel.android.da.common.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * ResourceUtil.java
 * 
 * A class for interacting with the Android Resource system
 * 
 */
public class ResourceUtil 
{    
    // ////////////////////////
    // CLASS CONSTANTS 
    // ////////////////////////

    public static final String RESOURCE_ID = "id";
    
    public static final String RESOURCE_COLOR = "color";
    
    public static final String RESOURCE_DRAWABLE = "drawable";
    
    public static final String RESOURCE_LAYOUT = "layout";
    
    public static final String RESOURCE_STRING = "string";
    
    public static final String RESOURCE_PLURALS = "plurals";
    
	public static final String RESOURCE_MIPMAP = "mipmap";
	    
    // ////////////////////////
    // CLASS VARIABLES 
    // ////////////////////////
 
    private final static String TAG = "ResourceUtil";    
    
    // ////////////////////////
    // PUBLIC METHODS 
    // ////////////////////////
    
    /**
     * Retrieves a resource Id from the resource name provided
     * @param context The calling context
     * @param resourceIdName The name of the resource Id to retrieve
     * @return The resource Id value
     */
    public static int getResourceIdByName(Context context, String resourceIdName)
    {
        return getResourceIdByNameAndType(context, resourceIdName, RESOURCE_ID);
    }
    
    /**
     * Retrieves a resource Id from the resource name and type provided
     * @param context The calling context
     * @param resourceName The name of the resource to retrieve
     * @param resourceTypeString The type of the resource to retrieve
     * @return The resource Id value
     */
    public static int getResourceIdByNameAndType(Context context, String resourceName, String resourceTypeString)
    {
        return context.getResources().getIdentifier(resourceName, resourceTypeString, context.getPackageName());
    }
    
    /**
     * Retrieves the String value of a string resource based on the resource name
     * @param context The calling context
     * @param stringResourceName The resource value to retrieve
     * @return The string value from the resource 
     */
    public static String getStringResourceByName(Context context, String stringResourceName)
    {
        return getStringResourceByName(context, stringResourceName, null);
    }
    
    /**
     * Retrieves the String value of a string resource based on the resource name
     * @param context The calling context
     * @param stringResourceName The resource value to retrieve
     * @param defaultValue The string value to return if resource is not found
     * @return The string value from the resource 
     */
    public static String getStringResourceByName(Context context, String stringResourceName, String defaultValue)
    {
        String stringResource = defaultValue;
        
        int resourceId = getResourceIdByNameAndType(context, stringResourceName, RESOURCE_STRING);
        if(resourceId > 0)
        {
            stringResource =  context.getResources().getString(resourceId);
        }
        
        return stringResource;
    }
    
    /**
     * Retrieves a plural quantity string from a resource name based on the quantity specified
     * @param context The calling context
     * @param stringResourceName The string resource name
     * @param quantity The amount used to determine the correct plural
     * @return The string value from the resource 
     */
    public static String getQuantityStringResourceByName(Context context, String stringResourceName, int quantity)
    {
        String stringResource = "";
        
        int resourceId = getResourceIdByNameAndType(context, stringResourceName, RESOURCE_PLURALS);
        if (resourceId > 0)
        {
            stringResource = context.getResources().getQuantityString(resourceId, quantity, quantity);
        }
        
        return stringResource;
    }
    
    /**
     * Retrieves a drawable from the drawable resource name provided
     * @param context The calling context
     * @param drawableResourceName The name of the drawable resource to retrieve
     * @return The drawable resource
     */
    public static Drawable getDrawableResourceByName(Context context, String drawableResourceName)
    {
        Drawable drawable = null;
        
        int resourceId = getResourceIdByNameAndType(context, drawableResourceName, RESOURCE_DRAWABLE);
        if(resourceId > 0)
        {
            @SuppressWarnings("deprecation")
			Drawable drawableTemp = context.getResources().getDrawable(resourceId);
            drawable = drawableTemp;
        }
        
        return drawable;
    }
    
    /**
     * Retrieves a colour int value from the color resource name provided
     * @param context The calling context
     * @param colorResourceName The name of the colour resource to retrieve
     * @return The colour int from the resource
     */
    public static int getColorResourceByName(Context context, String colorResourceName)
    {
        int colorValue = 0; // Default when the resource isn't found

        int resourceId = getResourceIdByNameAndType(context, colorResourceName, RESOURCE_COLOR);
        if(resourceId > 0)
        {
            colorValue = context.getResources().getColor(resourceId);
        }

        return colorValue;
    }
    
    /**
     * Gets a bitmap from the asset directory by the name of the file
     * @param context The calling context
     * @param bitmapAssetName The name of the bitmap in assets
     * @return The bitmap if found, null otherwise
     */
    public static Bitmap getBitmapByNameFromAssets(Context context, String bitmapAssetName)
    {
        Bitmap bitmap = null;

        String bitmapAssetFilename = bitmapAssetName + ".png";

        try
        {
            InputStream ims = context.getAssets().open(bitmapAssetFilename);
            if (ims != null)
            {
                bitmap = BitmapFactory.decodeStream(ims);
                ims.close();
            }
            else
            {
                Log.e(TAG, "Not able to locate the bitmap file: " + bitmapAssetName);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Caught an IOException while getting bitmap from assets. e: " + e.getMessage());
        }
        
        return bitmap;
    }
   
    /**
     * Gets a bitmap from the drawable folder by the name of the file
     * @param context The calling context
     * @param bitmapResourceName The name of the bitmap drawable
     * @return The bitmap if found, null otherwise
     */
    public static Bitmap getBitmapByNameFromDrawable(Context context, String bitmapResourceName)
    {
        return getBitmapByNameFromDrawable(context, bitmapResourceName, RESOURCE_DRAWABLE);
    }
    
    /**
     * Gets a bitmap from the drawable folder by the name of the file
     * @param context The calling context
     * @param bitmapResourceName The name of the bitmap drawable
     * @param resourceType The type of drawable to get
     * @return The bitmap if found, null otherwise
     */
    public static Bitmap getBitmapByNameFromDrawable(Context context, String bitmapResourceName, String resourceType)
    {
        Bitmap bitmap = null;

       bitmap = BitmapFactory.decodeResource(context.getResources(), getResourceIdByNameAndType(context, bitmapResourceName, resourceType));
        
       return bitmap;
    }
    

}
