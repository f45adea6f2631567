package com.fenrerix.shortvideo.interfaces;

/** Hands one result and a companion value (a count, an interval or a flag) back to the caller. */
public interface SingleCallback<T, V> {
    void onSingleCallback(T t, V v);
}
