// Test stand-in for MMKV's native store: libmmkv.so is built for Android only and cannot load on the test JVM, so
// Robolectric runs MMKV's own Java code with these in-memory native calls (registered in robolectric.properties).
package com.tencent.mmkv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(MMKV.class)
public class ShadowMMKV {
    private static final Map<Long, Map<String, Object>> STORES = new HashMap<>();
    private static final Map<String, Long> HANDLES = new HashMap<>();

    @Implementation
    protected static synchronized long getMMKVWithID(String id, int mode, String cryptKey, String rootPath, long expectedCapacity,
                                                     boolean aes256, int a, int b, boolean c, int d, int e) {
        Long handle = HANDLES.get(id);
        if (handle == null) {
            handle = HANDLES.size() + 1L;
            HANDLES.put(id, handle);
            STORES.put(handle, new HashMap<>());
        }
        return handle;
    }

    /** Each test starts with empty stores, as it does with empty SharedPreferences. */
    @Resetter
    public static synchronized void reset() {
        for (Map<String, Object> store : STORES.values()) {
            store.clear();
        }
    }

    private static synchronized Object get(long handle, String key, Object defaultValue) {
        Object value = STORES.get(handle).get(key);
        return value == null ? defaultValue : value;
    }

    private static synchronized boolean put(long handle, String key, Object value) {
        STORES.get(handle).put(key, value);
        return true;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        return (Boolean) get(handle, key, defaultValue);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return put(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        return (String) get(handle, key, defaultValue);
    }

    @Implementation
    protected synchronized void removeValueForKey(long handle, String key) {
        STORES.get(handle).remove(key);
    }
}
