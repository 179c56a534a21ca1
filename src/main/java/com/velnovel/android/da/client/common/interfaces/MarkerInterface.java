/*
 * Declares no methods; implementing it only tags a type, which instanceof can test.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface MarkerInterface {
}
