/*
 * Holds byte arrays in a list to occupy Java heap, and drops them on demand. The constructor must
 * call releaseAll first, because that call creates the list that consumeBytes appends to.
 * releaseAll discards every chunk at once and requests a garbage collection.
 */
package com.velnovel.android.da.common.utilities;

import java.util.ArrayList;
import java.util.List;

public class HeapHog
{
    /****************************************************************
     * Constants
     *****************************************************************/
    private static final String TAG = "HeapHog";

    /****************************************************************
     * Instance Variables
     *****************************************************************/
    private List<MemoryChunk> mChunks;

    /****************************************************************
     * Constructors
     *****************************************************************/
    public HeapHog()
    {
        releaseAll();
    }

    /****************************************************************
     * Public Functions
     *****************************************************************/
    public void consumeBytes(final int allocationCount)
    {
        final Runtime runtime = Runtime.getRuntime();
        final long maxMemory = runtime.maxMemory();

        final long initialFreeMemory = runtime.freeMemory();
        final long initialMemory     = runtime.totalMemory();

        // A failed allocation leaves the chunk's bytes null, but the chunk is still added to the
        // list while holding no memory.
        MemoryChunk chunk = new MemoryChunk(allocationCount);
        mChunks.add(chunk);

        final long finalFreeMemory = runtime.freeMemory();
        final long finalMemory     = runtime.totalMemory();

        StringBuilder output = new StringBuilder()
                    .append("\nHeapHog Max Memory   : ").append(maxMemory)
                    .append("\nHeapHog Consumed     : ").append(chunk.bytes != null ? chunk.bytes.length : 0)
                    .append("\nHeapHog Initial Used : ").append(initialMemory)
                    .append("\nHeapHog Initial Free : ").append(initialFreeMemory)
                    .append("\nHeapHog Final Used   : ").append(finalMemory)
                    .append("\nHeapHog Final Free   : ").append(finalFreeMemory)
        ;
    }

    public void consumePortionOfHeap(final int remainderPercentage)
    {
        // Negative percentages are raised to 0, and zero allocates nothing.
        final int percent = Math.max(0, remainderPercentage);

        if (percent > 0)
        {
            // Note: Free memory is clamped to the int range
            final int capacity = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().freeMemory());

            // The free heap is capped at Integer.MAX_VALUE bytes and divided by 100 before
            // multiplying. For example, 50,000,000 free bytes at 20 percent gives 20 * 500,000 =
            // 10,000,000 bytes.
            final int allocationCount = percent * (int) (capacity / 100);
            consumeBytes(allocationCount);
        }
    }

    public void releaseAll()
    {
        mChunks = new ArrayList<MemoryChunk>();
        // Replacing the list makes the old chunks unreachable before the collection request, and
        // System.gc() is only a hint to the runtime.
        java.lang.System.gc();
    }

    /****************************************************************
     * Private Classes
     *****************************************************************/
    private final class MemoryChunk
    {
        byte[] bytes;

        public MemoryChunk(int size)
        {
            try
            {
                // Catching Throwable also covers OutOfMemoryError and negative sizes, so a failed
                // request leaves bytes null instead of propagating.
                this.bytes = new byte[size];
            }
            catch(Throwable ex)
            {
                bytes = null;
            }
        }
    }
}
