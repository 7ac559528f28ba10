package me.meia.meiaedu.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts. Callers call show() on the result.
 */
public class DiyToast {

    public static Toast makeToast(Context context, int resId) {
        return makeToast(context, context.getString(resId));
    }

    public static Toast makeToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * A title with a longer message below it.
     */
    public static Toast makeToast(Context context, String title, String message) {
        return Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG);
    }

    public static Toast makeSuccessToast(Context context, String text) {
        return makeToast(context, text);
    }

    /**
     * Points earned by a task, e.g. "分享课程 +5".
     */
    public static Toast makePointsToast(Context context, String text) {
        return makeToast(context, text);
    }
}
