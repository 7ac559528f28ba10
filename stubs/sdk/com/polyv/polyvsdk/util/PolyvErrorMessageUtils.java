// Stand-in for the error texts of the video SDK's player UI (not served by any registry).
package com.polyv.polyvsdk.util;

public class PolyvErrorMessageUtils {

    /** The message shown for a play error; the code is appended by the caller. */
    public static String getPlayErrorMessage(int errorCode) {
        return "视频播放失败，请稍后重试";
    }
}
