package com.quaralia.core.utils.string;

/**
 * Stand-in of the framework's string helpers that 003_page calls.
 */
public class StringUtil
{
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True for a non-empty run of the digits 0-9 only.
     */
    public static boolean isNumeric(String str) {
        return str != null && !str.isEmpty() && str.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    public static String getNotNullString(String str) {
        return str == null ? "" : str;
    }
}
