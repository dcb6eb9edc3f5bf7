/*
 * Relies on trim, so "  " gives false and " a " gives true.
 */
package com.quaralia.job.common.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 非 null 且含有非空白字符
     */
    public static boolean hasText(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
