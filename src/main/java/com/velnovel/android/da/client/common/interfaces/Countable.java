/*
 * Declares a single method that returns an int count value.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface Countable {
    int getCountValue();
}
