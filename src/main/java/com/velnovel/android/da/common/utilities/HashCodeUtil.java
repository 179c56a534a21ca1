package com.velnovel.android.da.common.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Collected methods which allow easy implementation of <code>hashCode</code>.
 *
 */
public final class HashCodeUtil
{
    /**
     * An initial value for a <code>hashCode</code>, to which is added
     * contributions from fields. Using a non-zero value decreases
     * collisions of <code>hashCode</code> values.
     */
    public static final int SEED = 23;

    /**
     * Each overload multiplies the running value by 37 and adds the field. Calls are chained
     * starting from SEED: hash(SEED, true) = 37 * 23 + 1 = 852.
     */
    public static int hash( int aSeed, boolean aBoolean )
    {
        return firstTerm( aSeed ) + (aBoolean ? 1 : 0);
    }

    public static int hash( int aSeed, int aInt )
    {
        return firstTerm( aSeed ) + aInt;
    }

    public static int hash( int aSeed, char aChar )
    {
        return firstTerm( aSeed ) + (int)aChar;
    }

    public static int hash( int aSeed, long aLong )
    {
        // Folds the high 32 bits into the low 32 bits, as Long.hashCode does.
        return firstTerm( aSeed ) + (int)(aLong ^ (aLong >>> 32));
    }

    public static int hash( int aSeed, float aFloat )
    {
        return firstTerm( aSeed ) + Float.floatToIntBits( aFloat );
    }

    public static int hash( int aSeed, double aDouble )
    {
        // Passes the double's full 64-bit pattern to the long overload.
        return hash( aSeed, Double.doubleToLongBits( aDouble ) );
    }

    /**
     * Returns the lowercase hex SHA-256 digest of the string's bytes,
     * or null if the digest could not be computed.
     */
    public static String sha256( String aString )
    {
        String result = null;

        try
        {
            StringBuffer hexString = new StringBuffer();
            MessageDigest  md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so non-ASCII text can produce different
            // digests across charsets. A null string ends in the catch, and the method returns
            // null.
            byte[] hash = md.digest(aString.getBytes());

            for (byte b : hash)
            {
                // A negative byte still prints as two hex digits, so a SHA-256 digest yields 64
                // characters.
                hexString.append(String.format("%02x", b));
            }
            result = hexString.toString();
        }
        catch (NoSuchAlgorithmException e) { }
        catch (Exception e)
        {

        }

        return result;
    }

    // / PRIVATE ///
    private static final int fODD_PRIME_NUMBER = 37;

    private static int firstTerm( int aSeed )
    {
        return fODD_PRIME_NUMBER * aSeed;
    }
}
