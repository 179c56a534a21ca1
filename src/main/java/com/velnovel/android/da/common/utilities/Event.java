/*
 * Provides a waitable flag guarded by the object's monitor: set() raises it and wakes all waiters,
 * reset() lowers it, and waitOne blocks until it is raised or a timeout passes. In auto-reset mode
 * a successful wait lowers the flag again. After one set(), only the first thread to reacquire the
 * monitor returns from the untimed wait, and the others go back to waiting.
 */
package com.velnovel.android.da.common.utilities;

public class Event
{
	/****************************************************************
	 * Instance Variables
	 *****************************************************************/
    private boolean mTriggered;
    private boolean mAutoReset;

    /****************************************************************
     * Constructor
     *****************************************************************/
    public Event()
    {
        mTriggered = false;
        mAutoReset = false;
    }

    /****************************************************************
     * Constructor
     *****************************************************************/
    public Event(boolean isTriggered)
    {
        mTriggered = isTriggered;
        mAutoReset = false;
    }

    /****************************************************************
     * Constructor
     *****************************************************************/
    public Event(boolean isTriggered, boolean isAutoReset)
    {
        mTriggered = isTriggered;
        mAutoReset = isAutoReset;
    }

    /****************************************************************
     * Wait until event is set
     *****************************************************************/
    public synchronized boolean waitOne()
    {
        // Interruptions are swallowed and waiting resumes, so this returns only once the flag is
        // raised, and the result is always true.
        while (!mTriggered)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e) { }
        }

        if (mAutoReset)
        {
            mTriggered = false;
        }

        return true;
    }

    /****************************************************************
     * Wait until event is set or timeout (in ms)
     *****************************************************************/
    public synchronized boolean waitOne(long timeoutInMillis)
    {
        // The remaining time is recomputed on each pass because wait can return early. A timeout
        // of 0 or less returns the current flag without waiting.
        long endTime = System.currentTimeMillis() + timeoutInMillis;
        while (!mTriggered)
        {
            long waitTime = endTime - System.currentTimeMillis();
            if (waitTime <= 0)
            {
                break;
            }

            try
            {
                wait(waitTime);
            }
            catch (InterruptedException e)
            {
            }
        }

        // The flag is read before the auto-reset, so a timed-out caller gets false and a signalled
        // one gets true.
        boolean result = mTriggered;

        if (mAutoReset)
        {
            mTriggered = false;
        }

        return result;
    }

    /****************************************************************
     * Set Event
     *****************************************************************/
    public synchronized void set()
    {
        mTriggered = true;
        notifyAll();
    }

    /****************************************************************
     * Reset Event
     *****************************************************************/
    public synchronized void reset()
    {
        // No waiters are notified, since lowering the flag cannot release anyone.
        mTriggered = false;
    }
}
