package com.velnovel.android.da.common.fonts;

import android.content.Context;
import android.graphics.Typeface;

import com.velnovel.android.da.common.utilities.Log;

import java.util.Hashtable;

/**
 * Typefaces are kept for the life of the process, keyed by family name or asset path.
 */
public class CustomFonts
{
    /**
     * Represents the TAG used for logger statements. *
     */
    private static final String TAG = "CustomFonts";

    /**
     * Hashtable containing the font typefaces loaded *
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    /**
     * getTypeface compares against these strings, so each must equal the matching
     * CustomFontTypeEnum asset.
     */
    public static final String ICOMOON = "fonts/icomoon.ttf";
    public static final String LIGHT = "sans-serif-light";
    public static final String REGULAR = "sans-serif";

    // SemiBold maps to the sans-serif-medium typeface.
    public static final String SEMIBOLD = "sans-serif-medium";

    public static final String BOLD = "sans-serif-bold";

    /**
     * Retrieves the {@link Typeface} for a give {@link CustomFontTypeEnum}
     * 
     * @param context Used for getting access to the Asset Manager
     * @param fontToGet Represents the font to be retrieved
     * @return The {@link Typeface} requested
     */
    public static Typeface getFont( final Context context, final CustomFontTypeEnum fontToGet )
    {
        return getTypeface( context, fontToGet.getAsset() );
    }

    /**
     * Retrieves the {@link Typeface}, loading the icon font from the assets
     * 
     * @param context Used for getting access to the Asset Manager
     * @param type Represents the family name or asset file for the {@link Typeface}
     * @return the {@link Typeface}
     */
    private static Typeface getTypeface( final Context context, final String type )
    {
        // The lock makes check, create and put one step, so two threads never both create the same
        // key.
        synchronized ( fontCache )
        {
            // A null type throws NullPointerException here, outside the try.
            Typeface tf = fontCache.get( type );
            if ( tf == null )
            {
                try
                {
                    int font_style = Typeface.NORMAL;
                    // Only the medium family gets BOLD style; every other name uses NORMAL.
                    if ( type.equals( SEMIBOLD ) )
                    {
                        font_style = Typeface.BOLD;
                    }
                    tf = Typeface.create( type, font_style );
                    if ( type.equals( ICOMOON ) )
                    {
                        // If this throws, tf keeps the create() result from above, which is
                        // returned but not cached, so the next call tries again.
                        tf = Typeface.createFromAsset( context.getAssets(), type );
                    }
                    // Hashtable rejects null values; a failed load stays uncached and is retried
                    // on the next call.
                    if ( tf != null )
                    {
                        fontCache.put( type, tf );
                    }
                }
                catch ( Exception e )
                {
                    Log.e( TAG, Log.format( "Could not get typeface [%s], error returned [%s]", type, e.getMessage() ) );
                }
            }
            return tf;
        }
    }
}
