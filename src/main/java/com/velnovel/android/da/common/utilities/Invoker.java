package com.velnovel.android.da.common.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invoker.java
 * 
 * A class to allow for more generic invocation of methods whose name is not known at runtime.
 *
 */
public class Invoker 
{
    // ////////////////////////
    // CLASS VARIABLES 
    // ////////////////////////

    private final static String TAG = "Invoker";

    
    public final static <T> Object invokeMethodFromObjectNoThrow(String methodName, T object, Class<?>[] argumentTypes, Object... arguments)
    {
        Object result = null;
        
        try
        {
        	// Pass through method
            result = invokeMethodFromObject(methodName, object, argumentTypes, arguments);
        }
        catch(NoSuchMethodException e)
        {
            Log.e(TAG, "Caught a NoSuchMethodException. e: " + e.getMessage());
        }
        catch(IllegalAccessException e)
        {
            Log.e(TAG, "Caught an IllegalAccessException. e: " + e.getMessage());
        }
        catch(InvocationTargetException e)
        {
            Log.e(TAG, "Caught an InvocationTargetException. e: " + e.getMessage());
        }
        catch(Exception e)
        {
            Log.e(TAG, "Caught an Exception. e: " + e.getMessage());
        }
        
        return result;
    }
    
    public final static <T> Object invokeMethodForNameNoThrow(String methodName, String className, Class<?>[] argumentTypes, Object... arguments)
    {
        Object result = null;
     
        try
        {
            // Pass through method
            result = invokeMethodForName(methodName, className, argumentTypes, arguments);
        }
        catch(ClassNotFoundException e)
        {
            Log.e(TAG, "Caught a ClassNotFoundException. e: " + e.getMessage());
        }
        catch(NoSuchMethodException e)
        {
            Log.e(TAG, "Caught a NoSuchMethodException. e: " + e.getMessage());
        }
        catch(IllegalAccessException e)
        {
            Log.e(TAG, "Caught an IllegalAccessException. e: " + e.getMessage());
        }
        catch(InvocationTargetException e)
        {
            Log.e(TAG, "Caught an InvocationTargetException. e: " + e.getMessage());
        }
        catch(Exception e)
        {
            Log.e(TAG, "Caught an Exception. e: " + e.getMessage());
        }
        
        return result;
    }

    public static final <T> Object invokeMethodFromObject(String methodName, T object, Class<?>[] argumentTypes, Object... arguments) throws Exception
    {
        // Get a handle to the method in the class
        Method method = object.getClass().getDeclaredMethod(methodName, argumentTypes);
 
        // Set the visibility of the method
        method.setAccessible(true);
     
        // Invoke the method
        return method.invoke(object, arguments);
    }
    
    public static final <T> Object invokeMethodForName(String methodName, String className, Class<?>[] argumentTypes, Object... arguments) throws Exception
    {
        // Get a handle to the class by name
        Class<?> classValue = Class.forName(className);

        // Get a handle to the method in the class
        Method method = classValue.getDeclaredMethod(methodName, argumentTypes);

        // Set the visibility of the method
        method.setAccessible(true);
        
        // Invoke the method
        return method.invoke(classValue, arguments);
    }
}
