/*
 * Two string checks: null or zero length counts as empty, and isInt tells whether Integer.parseInt
 * accepts the text.
 */
package me.zenvoro.lxutil;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isInt(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
