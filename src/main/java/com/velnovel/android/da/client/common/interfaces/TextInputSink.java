package com.velnovel.android.da.client.common.interfaces;

/**
 * Represents an entity that accepts a text string.
 */
public interface TextInputSink {
    /**
     * Takes the whole text as a single string in one call.
     */
    void setText(String text);
}
