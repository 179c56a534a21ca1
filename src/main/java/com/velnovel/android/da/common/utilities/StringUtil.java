package com.velnovel.android.da.common.utilities;

import android.text.TextUtils;

/**
 * StringUtil.java
 * 
 * A class to provide utility functions during string manipulation and comparison
 *
 */
public class StringUtil 
{
	// ////////////////////////
    // CLASS VARIABLES 
    // ////////////////////////
 
    private final static String TAG = "StringUtil";
    
    /// The empty String <code>""</code>.
    private static final String EMPTY = "";
    
    /// Padding limit.
    private static final int PAD_LIMIT = 8192;
    
	// ////////////////////////
	// PUBLIC METHODS 
	// ////////////////////////
	
	/**
	 * Checks if there is either an empty <code>String</code> or <code>null</code>
	 * @param s The string
	 * @return True if the string is empty or null
	 * 
	 * @see TextUtils#isEmpty(java.lang.CharSequence)
	 */
	public static boolean isEmpty(CharSequence s) 
	{
        return TextUtils.isEmpty(s);
    }
	
	/**
     * Checks that the <code>String</code> is neither empty nor <code>null</code>
     * @param s The string
     * @return True if the string is not empty and not null
     * 
     * @see StringUtil#isEmpty(java.lang.CharSequence)
     */
    public static boolean isNotEmpty(CharSequence s) 
    {
        return !isEmpty(s);
    }
	
	/**
	 * Splits the provided text into an array, using the specified delimiter.
	 * 
	 * @param text the text to split
	 * @param delimiter the delimiter. 
	 * @return an array of the tokens.
	 * 
	 * @see TextUtils#split(String, String)
	 */
	public static String[] split(String text, String delimiter) 
	{
        return TextUtils.split(text, delimiter);
    }
	
	/**
	 * Returns the left-most characters of the string
	 * 
	 * @param str  the String to get the leftmost characters from, may be null
	 * @param len  the length of the required String
	 * @return the leftmost characters, <code>null</code> if null String input
	 */	
	public static String left(String str, int len) 
	{
	    if (str == null) 
	    {
	    	str = null;
	    }
	    else if (len < 0) 
	    {
	    	str = EMPTY;
	    } 
	    else if (str.length() <= len) 
	    {
	    	// stays the same
	    } 
	    else 
	    {
	    	str = str.substring(0, len);
	    }
	    
	    return str;
	}
	
	/**
	 * Returns the right-most characters of the string
	 * 
	 * @param str  the String to get the rightmost characters from, may be null
	 * @param len  the length of the required String
	 * @return the rightmost characters, <code>null</code> if null String input
	 */	
	public static String right(String str, int len) 
	{
	    if (str == null) 
	    {
	    	str = null;
	    }
	    else if (len < 0) 
	    {
	    	str = EMPTY;
	    } 
	    else if (str.length() <= len) 
	    {
	    	// stays the same
	    } 
	    else 
	    {
	    	str = str.substring(str.length() - len);
	    }
	    
	    return str;
	}
	
	public static boolean equals(String str1, String str2)
	{
		if (str1 == null)
		{
			return str2 == null;
		}
		else
		{
			return str1.equals(str2);
		}
	}
	
	public static boolean equalsIgnoreCase(String str1, String str2)
	{
		if (str1 == null)
		{
			return str2 == null;
		}
		else
		{
			return str1.equalsIgnoreCase(str2);
		}
	}
	
	/**
     * <p>Repeat a String {@code repeat} times to form a new String.</p>
     * 
     * This method repeat the given string the given number of times.  Repeat can be negative.
     * @param str  String to repeat, may be null
     * @param repeat  number of times to repeat str, negative treated as zero
     * @return a new String of <tt>str</tt> repeated
     */
	public static String repeat(String str, int repeat) 
	{
		if (str == null) 
		{	
			return null;	
		}
		else if (repeat <= 0) 
		{	
			return EMPTY;	
		}
		
		final int inputLength = str.length();
		if (repeat == 1 || inputLength == 0) 
		{	
			return str;	
		}
		else if (inputLength == 1 && repeat <= PAD_LIMIT) 
		{	
			return padding(repeat, str.charAt(0));	
		}
		
		final int outputLength = inputLength * repeat;
		switch (inputLength) 
		{
	           case 1 :
	        	   final char ch = str.charAt(0);
	               final char[] output1 = new char[outputLength];
	               for (int i = repeat - 1; i >= 0; i--) 
	               {
	            	   output1[i] = ch;
	               }
	               return new String(output1);
	               
	           case 2 :
	        	   final char ch0 = str.charAt(0);
	               final char ch1 = str.charAt(1);
	               final char[] output2 = new char[outputLength];
	               for (int i = repeat * 2 - 2; i >= 0; i--,i--) 
	               {
	            	   output2[i] = ch0;
	            	   output2[i + 1] = ch1;
	               }
	               return new String(output2);
	               
	           default:
	        	   final StringBuilder buf = new StringBuilder(outputLength);
	               for (int i = 0; i < repeat; i++) 
	               {
	            	   buf.append(str);
	               }
	               return buf.toString();
		}
		
	}
	
	public static boolean isNumeric(String str) 
	{
		if (str == null) {
		    return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
		    if (Character.isDigit(str.charAt(i)) == false) {
		    	return false;
		    }
		}
		return true;
	}
	
	public static boolean isAlpha(String str) {
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isLetter(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }
	
	/**
     * Creates delimited List with the objects supplied in the arguments. 
     * @param list The objects to add to the list
     * @param delim The delimited string.
     * 
     * @see TextUtils#join(CharSequence, Iterable<?>)
     */
	public static String join(Iterable list, CharSequence delim) 
	{
		return (list == null) ? null : TextUtils.join(delim,list);
    }
	
	public static String join(int[] array, CharSequence delim) 
	{
		String result = "";
		for (int i = 0; i < array.length; i++)
		{
			if (i > 0)
			{
				result += delim;
			}
			result += array[i];
		}
		return result;
    }
	
	/**
	 * Returns padding using the specified delimiter repeated
	 * to a given length.
	 * 
	 * <pre>
	 * StringUtil.padding(0, 'e');  = ""
	 * StringUtil.padding(3, 'e');  = "eee"
	 * StringUtil.padding(-2, 'e'); = IndexOutOfBoundsException
	 * </pre>
	 * 
	 * Note: this method doesn't not support padding with 
	 * Unicode Supplementary Characters
	 * as they require a pair of <code>char</code>s to be represented.
	 * If you are needing to support full I18N of your applications
	 * consider using {@link #repeat(String, int)} instead.
	 * 
	 * @see #repeat(String, int)
	 * 
	 * @param repeat   number of times to repeat delim
	 * @param padChar  character to repeat
	 * @return String with repeated character
	 * @throws IndexOutOfBoundsException if <code>repeat &lt; 0</code>
	 * 
	 */
	private static String padding(int repeat, char padChar) throws IndexOutOfBoundsException 
	{
		if (repeat < 0) 
		{
	        throw new IndexOutOfBoundsException("Cannot pad a negative amount: " + repeat);
	    }
	    
	    final char[] buf = new char[repeat];
	    for (int i = 0; i < buf.length; i++) 
	    {
	    	buf[i] = padChar;
	    }
	    
	    return new String(buf);
	}


	public static String removeControlCharacters(String displayname)
	{
		String finalName = "";
		if (isNotEmpty(displayname))
		{
			finalName = displayname.replaceAll("\\p{C}", "");
		}
		else
		{
			finalName = displayname;
		}
		
		return finalName;
	}
}
