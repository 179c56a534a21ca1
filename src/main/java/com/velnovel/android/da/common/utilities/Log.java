package com.velnovel.android.da.common.utilities;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log.java
 * 
 * A class to allow for simplified logging. 
 *
 */
public class Log 
{
    // ////////////////////////
    // CLASS CONSTANTS 
    // ////////////////////////
    
    /**
     *	Base tag to use across the application 
     */
    public static final String TAG = "MDM";
    
    /**
     *	Delimiter to use between tag and message 
     */
    public static final String TAG_DELIMITER = " - ";

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = android.util.Log.DEBUG;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = android.util.Log.INFO;

    /**
     * Priority constant for the println method. use Log.v.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = android.util.Log.WARN;

    // ////////////////////////
    // CLASS VARIABLES 
    // ////////////////////////
    
    private static final int LOG_LEVEL = DEBUG;

    private static boolean logToFile = false;    
    private static String logFileName = null;
    
    // ////////////////////////
    // PUBLIC METHODS 
    // ////////////////////////
    
    /**
     * Check for whether the provided tag and level is loggable or not
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param level The priority/type of this log message
     * @return true if this passes filtering, false otherwise.
     */
    public static boolean isLoggable(String tag, int level)
    {
        return (LOG_LEVEL <= level) && (android.util.Log.isLoggable(tag, level) || android.util.Log.isLoggable(TAG, level));
    }
	
    /**
     * Send a debug log message. 
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged
     */
	public static void d(String tag, String message)
	{
		if (isLoggable(tag, DEBUG)){
	        new StringBuilder().append(delimit(tag)).append(message);
		}
	
        logToFileIfNeeded(DEBUG, tag, message);
	}
	
    /**
     * Send a debug log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     */
	public static void d(Object object, String message)
	{
	    if (Log.isLoggable(getPrefix(object), DEBUG)){
	        new StringBuilder().append(getPrefix(object)).append(message);
	    }
	}

    /**
     * Send a debug log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     * @param extra - an extra object to append to the log statement
     */
	public static void d(Object object, String message, Object extra)
	{
        if (Log.isLoggable(getPrefix(object), DEBUG)){
            new StringBuilder().append(getPrefix(object)).append(message).append(extra);
        }
	}

    /**
     * Send a verbose log message. 
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged
     */
	public static void v(String tag, String message)
	{
		if (Log.isLoggable(tag, VERBOSE)){
	        new StringBuilder().append(delimit(tag)).append(message);
		}
	
        logToFileIfNeeded(VERBOSE, tag, message);
	}

    /**
     * Send a verbose log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     */
	public static void v(Object object, String message)
	{
		if (Log.isLoggable(getPrefix(object), VERBOSE)){
	        new StringBuilder().append(getPrefix(object)).append(message);
		}
	}
	
    /**
     * Send a verbose log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     * @param extra - an extra object to append to the log statement
     */
	public static void v(Object object, String message, Object extra)
	{
        if (Log.isLoggable(getPrefix(object), VERBOSE)){
            new StringBuilder().append(getPrefix(object)).append(message).append(extra);
        }
	}
	
	
    /**
     * Send a error log message. 
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged
     * @param e - the throwable exception to log
     */
	public static void e(String tag, String message, Exception e)
	{
        if (Log.isLoggable(tag, ERROR)){
            android.util.Log.e(TAG, delimit(tag) + message, e);
        }
        
        logToFileIfNeeded(ERROR, tag, message);
	}

    /**
     * Send a error log message. 
     *
     * @param message The message you would like logged
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     */ 
	public static void e(String tag, String message) 
	{
	    if (Log.isLoggable(tag, ERROR)){
	        android.util.Log.e(TAG, delimit(tag) + message);
	    }
	    
	    logToFileIfNeeded(ERROR, tag, message);
	}

    /**
     * Send a error log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     * @param e - the throwable exception to log
     */
  public static void e(Object object, String message, Exception e)
	{
        if (Log.isLoggable(getPrefix(object), ERROR)){
            android.util.Log.e(TAG, getPrefix(object) + message, e);
        }
	}

    /**
     * Send an error log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     */
	public static void e(Object object, String message) 
	{
		if (Log.isLoggable(getPrefix(object), ERROR)){
	        android.util.Log.e(TAG, getPrefix(object) + message);
		}
	}

    /**
     * Send an info log message. 
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged
     */
	public static void i(String tag, String message)
	{
		if (Log.isLoggable(tag, INFO)){
			new StringBuilder().append(delimit(tag)).append(message);
		}
	
        logToFileIfNeeded(INFO, tag, message);
	}

    /**
     * Send an info log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     */
	public static void i(Object object, String message)
	{
		if (Log.isLoggable(getPrefix(object), INFO)){
			new StringBuilder().append(getPrefix(object)).append(message);
		}
	}
    
    /**
     * Send an warn log message. 
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged
     */
    public static void w(String tag, String message)
    {
        if (Log.isLoggable(tag, WARN)){
            android.util.Log.w(TAG, delimit(tag) + message);
        }
    
        logToFileIfNeeded(WARN, tag, message);
    }
    
    /**
     * Send an warn log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     */
    public static void w(Object object, String message)
    {
        if (Log.isLoggable(getPrefix(object), WARN)){
            android.util.Log.w(TAG, getPrefix(object) + message);
        }
    }

    /**
     * Send a wtf log message. 
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
     * @param message The message you would like logged
     */
    @SuppressLint("NewApi")
    public static void wtf(String tag, String message)
    {
        android.util.Log.wtf(TAG, delimit(tag) + message);

        logToFileIfNeeded(ERROR, tag, message);
    }

    /**
     * Send an wtf log message. 
     *
     * @param object The object who will be used to create the tag
     * @param message The message you would like logged
     */
    @SuppressLint("NewApi")
    public static void wtf(Object object, String  message)
    {
        android.util.Log.wtf(TAG, getPrefix(object) + message);
    }
    
    private static String getPrefix(Object object)
    {
    	return (object == null) ? "" : object.getClass().getSimpleName() + TAG_DELIMITER;
    }
    
    private static String delimit(String tag)
    {
    	return tag + TAG_DELIMITER;
    }
    
    public static String format(String string, Object... args)
    {
        return String.format(Locale.US, string, args);
    }

    /**
     * Set whether to log to a local file or not 
     *
     * @param enable Set to true for logging to a file, false otherwise
     */
    public static void setLogToFile(boolean enable)
    {
        logToFile = enable;
        
        new StringBuilder("Log to file. ").append(enable ? "enabled" : "disabled");
    }

    /**
     * Get Whether to log to a local file or not 
     */
    public static boolean getLogToFile()
    {
        return logToFile;
    }
    
    /**
     * Log to file, if needed.
     */
    private static void logToFileIfNeeded(int level, String tag, String message)
    {
        if (getLogToFile())
        {
            File logDirectory = new File(Environment.getExternalStorageDirectory() + "/mdm/logs");
            logDirectory.mkdirs();
            
            File logFile = new File(logDirectory, getLogFileName());
            if (logFile.exists() == false)
            {
                try
                {
                    logFile.createNewFile();
                }
                catch(IOException e)
                {
                    android.util.Log.e(TAG, "Unable to create log file. ex: " + e.getMessage());
                }
            }
            
            try
            {
                String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
                String fileLogMsg = timestamp + " " + getLevelString(level) + " " + delimit(tag) + message;
                
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
                try
                {
                    bufferedWriter.append(fileLogMsg);
                    bufferedWriter.newLine();
                }
                finally
                {
                    bufferedWriter.close();
                }
            }
            catch(IOException e)
            {
                android.util.Log.e(TAG, "Unable to write log to file. ex: " + e.getMessage());
            }
        }
    }
    
    private static String getLogFileName()
    {
        if (logFileName == null)
        {
            logFileName = System.currentTimeMillis() + ".log";
        }
        
        return logFileName;
    }
    
    private static String getLevelString(int level)
    {
        String levelString = " ";
        
        switch(level)
        {
            case DEBUG:
                levelString = "D";
                break;
            case ERROR:
                levelString = "E";
                break;
            case INFO:
                levelString = "I";
                break;
            case VERBOSE:
                levelString = "V";
                break;
            case WARN:
                levelString = "W";
                break;
        }
        
        return levelString;
    }
}
