package com.velnovel.android.da.common.utilities;

public class NumberUtil
{
    /****************************************************************
     * Public Static Functions
     *****************************************************************/

    /**
     * Parses a decimal, hex (0x) or octal (leading 0) number; null stays null.
     * @throws NumberFormatException when the text is not a number
     */
    public static Integer createInteger(final String str)
    {
        return (str == null) ? null : Integer.decode(str);
    }

    /**
     * Parses a decimal int, or gives 0 when the text is null or not a number.
     */
    public static int toInt(final String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (final NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Parses a decimal long, or gives 0 when the text is null or not a number.
     */
    public static long toLong(final String str)
    {
        try
        {
            return Long.parseLong(str);
        }
        catch (final NumberFormatException e)
        {
            return 0L;
        }
    }
}
