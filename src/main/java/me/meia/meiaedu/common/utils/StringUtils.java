/*
 * Null-safe emptiness checks; a string of spaces counts as not empty.
 */
package me.meia.meiaedu.common.utils;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
