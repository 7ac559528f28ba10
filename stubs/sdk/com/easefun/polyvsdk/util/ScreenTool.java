// Stand-in for the video SDK's screen helper (the SDK is not served by any registry).
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenTool {

    /**
     * The screen's width and height in pixels, as the current orientation shows them.
     */
    public static int[] getNormalWH(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Shows the status bar in portrait and hides it in landscape.
     */
    public static void reSetStatusBar(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
