/*
 * Converts byte counts into readable sizes in binary units from MB to EB, and parses such sizes
 * back into bytes. Each constant stores its bytes-per-unit. getBestFitUnit picks the largest unit
 * not above a count; byteCountToString then divides by that unit and picks a rounding formatter,
 * using fraction digits or significant digits depending on the magnitude. Labels come from string
 * resources named after the unit code when a Context is given, otherwise from the code itself.
 * Formatters are built fresh on each call and use the default locale's number symbols.
 */
package com.velnovel.android.da.common.utilities;

import android.annotation.SuppressLint;
import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public enum BinaryUnitType
{
    /**
     * Codes are powers of 1024, from 2^20 up to 2^60, and must stay in ascending order, because
     * getBestFitUnit walks values() in declaration order and stops at the first unit larger than
     * the count.
     */
    Mebibyte(1048576L,               "MB"),
    Gibibyte(1073741824L,            "GB"),
    Tebibyte(1099511627776L,         "TB"),
    Pebibyte(1125899906842624L,      "PB"),
    Exbibyte(1152921504606846976L,   "EB");

    /****************************************************************
     * Constants
     *****************************************************************/
    private static final String TAG = "BinaryUnitType";

    /****************************************************************
     * Instance Variables
     *****************************************************************/
    private final long      mCode;
    /**
     * The short code serves as the label when no Context is given and as the suffix of the
     * resource name looked up in getUnitTypeString.
     */
    private final String    mUnit;


    /****************************************************************
     * Constructor
     *****************************************************************/
    BinaryUnitType(final long code, final String unit)
    {
        mCode = code;
        mUnit = unit;
    }

    /****************************************************************
     * Public Properties
     *****************************************************************/
    public final long getCode()
    {
        return mCode;
    }

    public final String getUnit()
    {
        return mUnit;
    }

    /****************************************************************
     * Public Static Functions
     *****************************************************************/
    private static NumberFormat getWholeNumberFormatter()
    {
        return createDecimalFormatter(RoundingMode.HALF_UP, 0);
    }

    private static NumberFormat getFractionCeilingFormatter()
    {
        return createDecimalFormatter(RoundingMode.UP, 1);
    }

    private static NumberFormat getFractionCeilingFormatter(final int variableDecimalCount)
    {
        return createDecimalFormatter(RoundingMode.UP, variableDecimalCount);
    }

    private static NumberFormat getFractionFloorFormatter()
    {
        return createDecimalFormatter(RoundingMode.DOWN, 1);
    }

    private static NumberFormat getSignificantDigitFormatter(final int digitCount)
    {
        return createSignificantFormatter(RoundingMode.HALF_UP, digitCount);
    }

    private static NumberFormat getVariableDecimalNumberFormatter(final int variableDecimalCount)
    {
        return createDecimalFormatter(RoundingMode.HALF_UP, variableDecimalCount);
    }

    /**
     * Keeps the last unit whose size does not exceed byteCount. Counts below 1 MiB, including 0
     * and negatives, still give Mebibyte. For example, 1,610,612,736 bytes (1.5 GiB) passes
     * Gibibyte, breaks at Tebibyte and returns Gibibyte.
     */
    public static BinaryUnitType getBestFitUnit(final long byteCount)
    {
        BinaryUnitType bestFitUnitType = Mebibyte;

        for (BinaryUnitType type : BinaryUnitType.values())
        {
            if (byteCount < type.getCode())
            {
                break;
            }

            bestFitUnitType = type;
        }

        return bestFitUnitType;
    }

    public static String byteCountToString(final Context context, final long byteCount)
    {
        String byteCountString = "";

        final BinaryUnitType binaryUnitType = getBestFitUnit(byteCount);
        // Always shows the unit and passes -1 onward, so values under 0.9 MB get the one-decimal
        // ceiling format.
        byteCountString = byteCountToString(context, byteCount, binaryUnitType, true);

        return byteCountString;
    }

    public static String byteCountToString(Context context, final long byteCount, final BinaryUnitType unitType, final boolean showUnit)
    {
        return byteCountToString(context, byteCount, unitType, showUnit, -1);
    }

    /**
     * Unlike the other overloads, this uses a fixed number of decimals with HALF_DOWN rounding and
     * always appends the label. For example, 1,342,177,280 bytes as Gibibyte is exactly 1.25,
     * which prints as 1.2 with 1 decimal.
     */
    public static String byteCountToString(Context context, final long byteCount, final BinaryUnitType unitType, final int decimalPlaces)
    {
        double numerator = bytesToDouble(byteCount, unitType);
        NumberFormat formatter = createDecimalFormatter(RoundingMode.HALF_DOWN, decimalPlaces);

        return String.format("%s %s", formatter.format(numerator), getUnitTypeString(context, unitType));
    }

    public static String byteCountToString(Context context, final long byteCount, final BinaryUnitType unitType, final boolean showUnit, final int variableDecimalCount)
    {
        NumberFormat formatter = null;
        double numerator = bytesToDouble(byteCount, unitType);

        switch (unitType)
        {
            case Mebibyte:
                // Positive values under 0.9 MB round UP so a small amount never shows as zero:
                // 0.02 MB prints 0.1 with the default single decimal. A non-negative
                // variableDecimalCount replaces that decimal count.
                if ((numerator > 0) && (numerator < 0.9))
                {
                    formatter = (variableDecimalCount < 0 ? getFractionCeilingFormatter() : getFractionCeilingFormatter(variableDecimalCount));
                }
                else // Note: numerator is not in (0, 0.9) range
                {
                    // Other values use HALF_UP significant digits with no trailing zeros. Zero or
                    // [0.9, 1) keeps one digit, so 0.97 prints 1; 1 to 999 keeps three, so 12.34
                    // prints 12.3; above 999 keeps four, so 1023.6 prints 1024.
                    int significantDigitCount = 3; // Note: 1 to 999 MB

                    if (numerator < 1)
                    {
                        // Note: numerator is 0 or in [0.9, 1) range
                        significantDigitCount = 1;
                    }
                    else if (numerator > 999)
                    {
                        // Note: numerator is in (999, Infinity) range
                        significantDigitCount = 4;

                    }

                    formatter = getSignificantDigitFormatter(significantDigitCount);
                }
                break;

            case Gibibyte:
            case Tebibyte:
            case Pebibyte:
            case Exbibyte:
                // Precision grows with magnitude: under 0.1 keeps one significant digit, [0.1, 1)
                // keeps two, 1 to 999 keeps three and above 999 keeps four. For example, 0.256 TB
                // prints 0.26 and 1.5 GB prints 1.5.
                int significantDigitCount = 3; // Note: 1 to 999 units

                if (numerator < 0.1)
                {
                    // Note: numerator is in [0, 0.1) range
                    significantDigitCount = 1;
                }
                else if (numerator < 1)
                {
                    // Note: numerator is in [0.1, 1) range
                    significantDigitCount = 2;
                }
                else if (numerator > 999)
                {
                    // Note: numerator is in (999, Infinity) range
                    significantDigitCount = 4;
                }

                formatter = getSignificantDigitFormatter(significantDigitCount);
                break;

            default:
                Log.format("Unexpected type [%s]", unitType);
        }

        String unitString = "";

        // The formatter stays null only through the default branch. The bare unit code is then
        // returned, or an empty string when showUnit is false.
        if ((formatter == null) && (showUnit))
        {
            unitString = unitType.getUnit();
        }
        else if (formatter != null)
        {
            unitString = (showUnit ? String.format("%s %s", formatter.format(numerator), getUnitTypeString(context, unitType)) : formatter.format(numerator));
        }

        return unitString;
    }

    /**
     * Parsing uses the default-locale NumberFormat, so the decimal separator follows the device
     * locale and parsing stops at the first character it cannot use. A failure, including a null
     * string, is logged and yields 0. The product is truncated toward zero: "1.5" with Gibibyte
     * gives 1,610,612,736.
     */
    public static long stringToByteCount(final String bytes, final BinaryUnitType unitType)
    {
        double byteCount = 0;

        try
        {
            NumberFormat formatter = NumberFormat.getInstance();
            Number number = formatter.parse(bytes);
            byteCount = number.doubleValue();
        }
        catch(Exception ex)
        {
            Log.e(TAG, Log.format("<--> stringToByteCount(%s, %s) => Error [%s]", bytes, unitType.name(), ex.getMessage()));
        }

        return (long) (byteCount * unitType.getCode());
    }

    public static String getUnitTypeString(final Context context, final BinaryUnitType unitType)
    {
        String unitTypeString = unitType.getUnitTypeString(context);

        return unitTypeString;
    }

    /****************************************************************
     * Functions
     *****************************************************************/
    public final String getUnitTypeString(final Context context)
    {
        // Without a Context the raw code is returned. Otherwise the label comes from the string
        // resource named UnitOfMeasure_ plus the code, such as UnitOfMeasure_GB, and stays null
        // when getIdentifier finds no such resource and returns 0.
        String unitTypeString = null;

        if (context == null)
        {
            unitTypeString = getUnit();
        }
        else
        {
            String resourceName = "UnitOfMeasure_" + getUnit();
            final int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

            if (resId != 0)
            {
                unitTypeString = context.getString(resId);
            }
        }

        return unitTypeString;
    }

    private static double bytesToDouble(final long byteCount, final BinaryUnitType unitType)
    {
        // Floating-point division keeps the fraction: 524,288 bytes over Mebibyte gives 0.5.
        return byteCount / (double) unitType.getCode();
    }

    @SuppressLint("NewApi")
    private static NumberFormat createDecimalFormatter(final RoundingMode roundingMode, final int variableDecimalCount)
    {
        // Grouping is off so 1024 prints without a thousands separator. Setting equal minimum and
        // maximum fraction digits pads or rounds to exactly variableDecimalCount decimals.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setRoundingMode(roundingMode);
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(variableDecimalCount);
        formatter.setMaximumFractionDigits(variableDecimalCount);

        return formatter;
    }

    @SuppressLint("NewApi")
    private static DecimalFormat createSignificantFormatter(final RoundingMode roundingMode, final int significantDigitCount)
    {
        // A count of 0 or less is treated as 1. The pattern is @ followed by count minus 1 #
        // characters, so 3 gives @##, meaning one to three significant digits.
        int redundantDigitCount = (significantDigitCount > 0 ? significantDigitCount : 1) - 1; // Note: always keeps at least 1 significant digit

        String pattern = ("@" + StringUtil.repeat("#", redundantDigitCount));

        DecimalFormat formatter = new DecimalFormat(pattern);
        formatter.setRoundingMode(roundingMode);
        formatter.setGroupingUsed(false);

        return formatter;
    }

    /****************************************************************
     * Private Helper Functions
     *****************************************************************/
    private static int getUsageDecimalValue(final double usageFraction)
    {
        return ((int) Math.round(usageFraction * 100)) % 100;
    }
}
