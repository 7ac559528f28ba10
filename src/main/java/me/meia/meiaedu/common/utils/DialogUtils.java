/*
 * Shows and hides one non-cancelable loading dialog kept in a static field, so
 * showRoundProcessDialog and closeRoundProcessDialog must be used in pairs.
 */
package me.meia.meiaedu.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

import me.meia.meiaedu.common.R;

public class DialogUtils {
    private static AlertDialog progressDialog;

    public static void showRoundProcessDialog(Context context) {
        // At most one loading dialog is up at a time; a second call while it shows does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // A context that is not an Activity makes the cast throw ClassCastException, which is
        // caught, leaving activity null so the dialog is still built.
        Activity activity = null;
        try {
            activity = (Activity) context;
        } catch (RuntimeException e) {
        }
        // A finishing Activity can no longer show a window, so no dialog is made for it.
        if (activity != null && activity.isFinishing()) {
            return;
        }

        progressDialog = new AlertDialog.Builder(context).create();
        Window window = progressDialog.getWindow();
        if (window == null) {
            progressDialog = null;
            return;
        }
        window.setGravity(Gravity.CENTER);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        // The loading layout is set only after show(), once the dialog has been created.
        progressDialog.setContentView(R.layout.dialog_loading);
    }

    public static void closeRoundProcessDialog() {
        // The field keeps the dismissed dialog; the next show replaces it because isShowing() is
        // then false.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
