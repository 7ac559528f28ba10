/*
 * Builds a centred-text alert inside a plain Dialog. The title, message and both buttons start
 * hidden and appear only once their setter is called. builder() creates these views, so it must
 * run before any other call. The two buttons share the bottom row equally by weight, with the
 * negative one added first.
 */
package com.xing.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the iOS-style alert of com.xing.iosdialog (not served by any registry): a dialog
 * with an optional title, a message and up to two buttons. A tap on a button closes the dialog
 * and calls its listener.
 */
public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitleTxt;
    private TextView mMsgTxt;
    private TextView mNegativeBtn;
    private TextView mPositiveBtn;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(dp(270));

        mTitleTxt = newText(18, Color.BLACK);
        mTitleTxt.setVisibility(View.GONE);
        root.addView(mTitleTxt);
        mMsgTxt = newText(15, Color.DKGRAY);
        mMsgTxt.setVisibility(View.GONE);
        root.addView(mMsgTxt);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegativeBtn = newButton(buttons);
        mPositiveBtn = newButton(buttons);
        root.addView(buttons);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitleTxt.setText(title);
        mTitleTxt.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsgTxt.setText(msg);
        mMsgTxt.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(mPositiveBtn, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(mNegativeBtn, text, listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private void bind(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            mDialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    private TextView newText(int sp, int color) {
        TextView text = new TextView(mContext);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        text.setPadding(dp(16), dp(12), dp(16), dp(12));
        return text;
    }

    private TextView newButton(LinearLayout parent) {
        TextView button = newText(17, Color.parseColor("#037BFF"));
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }
}
