/*
 * Fixed-capacity queue over an ArrayDeque that keeps the newest items. addEvictingOldest appends
 * at the tail and drops the head once full, poll takes from the head, and offerIfNotFull pushes an
 * item back onto the head only while there is room.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.multicam;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;

public final class LatestBoundedQueue<T> {

    public final int capacity;
    public final ArrayDeque<T> items = new ArrayDeque<>();

    /**
     * Rejects zero or negative capacity, because eviction relies on a positive limit.
     */
    public LatestBoundedQueue(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.capacity = capacity;
    }

    public void clear() {
        items.clear();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    // Puts the item back at the head, only while there is room.
    public boolean offerIfNotFull(@NonNull T item) {
        if (items.size() >= capacity) {
            return false;
        }
        items.offerFirst(item);
        return true;
    }

    @Nullable
    public T addEvictingOldest(@NonNull T item) {
        T evicted = null;
        if (items.size() >= capacity) {
            evicted = items.pollFirst();
        }
        items.offerLast(item);
        return evicted;
    }

    @Nullable
    public T poll() {
        return items.pollFirst();
    }

    public int size() {
        return items.size();
    }
}
