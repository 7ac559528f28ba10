/*
 * Throttles taps with one timestamp shared by every caller, so a tap anywhere in the app counts
 * against all later checks.
 */
package me.meia.meiaedu.common.utils;

public class AppUtils {
    private static long sLastClickTime;

    /**
     * 防止连续点击
     */
    public synchronized static boolean isFastClick() {
        return isFastClick(500);
    }

    /**
     * Returns true while fewer than ms have passed since the last accepted tap; a rejected tap
     * does not move the timestamp, so with 500 ms, taps at 0, 300 and 600 return false, true and
     * false.
     */
    public synchronized static boolean isFastClick(int ms) {
        long time = System.currentTimeMillis();
        if (time - sLastClickTime < ms) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    public synchronized static void clearFastFlag() {
        sLastClickTime = 0;
    }
}
