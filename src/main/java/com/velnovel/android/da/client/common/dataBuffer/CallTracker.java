package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.rest.DataBufferApi;

import retrofit2.Call;

/**
 * Holds the shared {@link DataBufferApi} reference and keeps track of
 * pending calls by their tag.
 */
final class CallTracker {
  
  /** The shared reference to the data buffer api */
  static DataBufferApi api;
  
  /** the pending calls, keyed by their tag */
  android.support.v4.util.ArrayMap<String, Call<?>> pendingCalls =
    new android.support.v4.util.ArrayMap<String, Call<?>>();
  
  /**
   * The default constructor. Requires the common
   * {@link DataBufferApi} reference to interact with.
   * 
   * @param dataBufferApi
   *          the DataBufferApi object
   */
  public CallTracker(DataBufferApi dataBufferApi) {
    // The field is static, so each new tracker replaces the api reference shared by all trackers.
    api = dataBufferApi;
  }
  
  /**
   * Indicates whether or not a call specified by a certain tag is pending
   * 
   * @param tag
   *          the string tag of the pending call
   * @return true if pending, false otherwise
   */
  public final boolean isPending(String tag) {
    // A tag counts as pending while its key is in the map.
    return pendingCalls.containsKey(tag);
  }
  
  /**
   * Stores the call under its tag so that it can be tracked as pending.
   * Nothing is stored if no tag is given.
   * 
   * @param call
   *          the call to track
   * @param tag
   *          an identifying string tag to identify the call
   */
  final void track(Call<?> call, String tag) {
    if (tag != null) {
      // A second call under the same tag replaces the first, so only the latest call stays
      // tracked.
      pendingCalls.put(tag, call);
    }
  }
}
