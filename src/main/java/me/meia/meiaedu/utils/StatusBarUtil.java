/*
 * Colours the status bar from a colour resource on Android 5.0 and later; earlier versions are
 * left unchanged.
 */
package me.meia.meiaedu.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Colours the system status bar.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window has to draw the system bar backgrounds for setStatusBarColor to have any
            // effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }
}
