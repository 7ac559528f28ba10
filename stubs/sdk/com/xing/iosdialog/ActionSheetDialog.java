/*
 * Builds a sheet of tappable rows anchored to the bottom of a plain Dialog. builder() creates the
 * dialog and its views, so it must run before any setter, addSheetItem or show. An item's position
 * is its index among the items added so far, starting at 0, and a null colour falls back to Blue.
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
 * Stand-in for the iOS-style action sheet of com.xing.iosdialog (not served by any registry): a
 * dialog at the bottom of the screen with an optional title, one row per item and a cancel row.
 * A tap on an item closes the sheet and calls its listener with the item's position.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final int mColor;

        SheetItemColor(String color) {
            mColor = Color.parseColor(color);
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitleTxt;
    private LinearLayout mItemsLayout;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        mTitleTxt = newRow("", Color.GRAY);
        mTitleTxt.setVisibility(View.GONE);
        root.addView(mTitleTxt);

        mItemsLayout = new LinearLayout(mContext);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(mItemsLayout);

        TextView cancel = newRow("取消", Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        root.addView(cancel, lp);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        mTitleTxt.setText(title);
        mTitleTxt.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        final int which = mItemsLayout.getChildCount();
        TextView item = newRow(name, (color == null ? SheetItemColor.Blue : color).mColor);
        item.setOnClickListener(v -> {
            mDialog.dismiss();
            if (listener != null) {
                listener.onClick(which);
            }
        });
        mItemsLayout.addView(item);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView newRow(String text, int color) {
        TextView row = new TextView(mContext);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setMinHeight(dp(48));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }
}
