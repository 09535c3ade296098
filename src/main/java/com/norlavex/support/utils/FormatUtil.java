/*
 * Null-safe emptiness checks for strings; isStringBlank also counts a string of only whitespace,
 * such as "  ", as empty.
 */
package com.norlavex.support.utils;

public class FormatUtil {

    /**
     * null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null, "" or only whitespace
     */
    public static boolean isStringBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
