/*
 * Builds plain ProgressDialogs and keeps the one shown by showProgressDialog in a static field for
 * hideProcessDialog to dismiss.
 */
package me.meia.meiaedu.common.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {

    private static ProgressDialog sProgressDialog;

    @Deprecated
    public static ProgressDialog creteDialog(Context context) {
       return creteDialog(context, "加载中...");
    }

    @Deprecated
    static public ProgressDialog creteDialog(Context context, String strMessage) {
        ProgressDialog progressDlg = new ProgressDialog(context, 0);

        progressDlg.setMessage(strMessage);
        // Outside touches leave the dialog open, but it stays cancelable by the back key since
        // setCancelable is not called.
        progressDlg.setCanceledOnTouchOutside(false);
        return progressDlg;
    }

    public static void showProgressDialog(Context context) {
        // Each call builds a new dialog and overwrites the field, so hideProcessDialog reaches
        // only the latest one.
        sProgressDialog = creteDialog(context);
        sProgressDialog.show();
    }

    public static void hideProcessDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            // Clearing the field makes a second hide call do nothing.
            sProgressDialog = null;
        }
    }
}
