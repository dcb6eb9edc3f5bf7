package com.quaralia.basic.cache;

/**
 * Stand-in of the framework's cache types: redis, or the process's own memory.
 */
public enum ServiceImplTypeEnum
{
    CACHE_REDIS("redis"),
    CACHE_LOCAL("local");

    private final String val;

    ServiceImplTypeEnum(String val) {
        this.val = val;
    }

    public String val() {
        return val;
    }
}
