package com.velnovel.android.da.client.common.data;

/**
 * consume hands this gate out at most once per arming.
 */
public abstract class OneShotGate
{
    public boolean armed = false;

    /**
     * Returns this gate once after it has been armed and disarms it;
     * returns null while it is not armed.
     */
    public final OneShotGate consume()
    {
        if (armed)
        {
            armed = false;
            return this;
        }

        return null;
    }
}
