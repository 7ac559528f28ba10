package com.easefun.polyvsdk.danmaku;

/**
 * Stand-in for the video SDK's string helper (called members only).
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
