/*
 * Holds an index, a name and a count, all set by the constructor and publicly mutable.
 */
package com.velnovel.android.da.client.common.data;

public final class NamedCount
{
    public int index;
    public String name;
    public int count;
    public NamedCount(int pIndex, String pName, int pCount)
    {
        index = pIndex;
        name = pName;
        count = pCount;
    }
}
