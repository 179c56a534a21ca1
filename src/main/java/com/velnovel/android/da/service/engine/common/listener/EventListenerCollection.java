/*
 * Keeps event listeners in an ArrayList and refuses null or duplicate registrations. addListener
 * and removeListener both reject null first, then lock on the collection itself. Each then scans
 * the list with isSameListener, which compares with equals and which subclasses may override to
 * change what counts as the same listener. A duplicate add or an unmatched remove is logged as an
 * error, not thrown.
 */
package com.velnovel.android.da.service.engine.common.listener;

import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class EventListenerCollection<T> extends ArrayList<T> {
    public final void addListener(T listener) {
        boolean found;
        checkListener(listener);
        synchronized (this) {
            Iterator<T> iterator = iterator();
            while (true) {
                if (iterator.hasNext()) {
                    // A match sets found and stops the scan, so the duplicate is logged and the
                    // list stays unchanged.
                    if (isSameListener(iterator.next(), listener)) {
                        Log.e("EventListenerCollection", "Same listener has already been registered.");
                        found = true;
                        break;
                    }
                } else {
                    found = false;
                    break;
                }
            }
            if (!found) {
                add(listener);
                StringBuilder sb = new StringBuilder("Added listener: ");
                sb.append(listener);
            }
        }
    }

    public final void removeListener(T listener) {
        checkListener(listener);
        synchronized (this) {
            Iterator<T> iterator = iterator();
            int index = 0;
            // Find the position of the matching listener, or -1 if none matches
            while (true) {
                if (iterator.hasNext()) {
                    // Breaking keeps index at the match's position, because index only grows after
                    // a non-match; a match on the third element leaves index at 2.
                    if (isSameListener(iterator.next(), listener)) {
                        break;
                    }
                    index++;
                } else {
                    index = -1;
                    break;
                }
            }
            if (index >= 0) {
                // Removing by position drops only the first matching element, even if equals would
                // match later ones.
                remove(index);
                StringBuilder sb = new StringBuilder("Removed listener: ");
                sb.append(listener);
            } else {
                Log.e("EventListenerCollection", "Could not find the registered listener: " + listener);
            }
        }
    }

    public boolean isSameListener(T first, T second) {
        // The stored element is passed first and the argument second, so equals runs on the stored
        // element.
        return first.equals(second);
    }

    /**
     * Null is rejected with IllegalArgumentException before any locking or scanning.
     */
    private static void checkListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Invalid listener: " + listener);
        }
    }
}
