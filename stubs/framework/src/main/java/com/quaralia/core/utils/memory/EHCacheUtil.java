package com.quaralia.core.utils.memory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the framework's local cache: one key/value store for the process.
 */
public class EHCacheUtil
{
    private static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        STORE.put(key, value);
    }

    public static Object get(String key) {
        return STORE.get(key);
    }
}
