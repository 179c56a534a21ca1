package com.velnovel.android.da.common.fonts;

public enum CustomFontTypeEnum
{
    /**
     * Default and Regular share "sans-serif", so both get the same cached Typeface.
     */
    Default( "sans-serif" ),
    Light( "sans-serif-light" ),
    Regular( "sans-serif" ),
    SemiBold( "sans-serif-medium" ),
    Bold( "sans-serif-bold" ),
    /**
     * Must equal CustomFonts.ICOMOON, or the file is never loaded from assets.
     */
    Icomoon( "fonts/icomoon.ttf" );

    // Member Variables
    private final String mAsset;

    /**
     * Creates a new {@link CustomFontTypeEnum}
     * 
     * @param asset Representing the asset for the font
     */
    CustomFontTypeEnum( final String asset )
    {
        mAsset = asset;
    }

    /**
     * Gets the asset for the {@link CustomFontTypeEnum}
     * 
     * @return The asset representing the font
     */
    public final String getAsset()
    {
        return mAsset;
    }
}
