package com.xing.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the loadmore library's default footer (the library is served by no registry):
 * a small spinner with "加载中..." while more can be loaded, the end text once the list is at its
 * end, nothing while the list is empty or idle.
 */
public class DefaultFootItem {

    /**
     * Builds the footer row. Its content collapses to no height when there is nothing to show.
     */
    public View onCreateView(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        TextView text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setPadding(pad / 2, 0, 0, 0);
        content.addView(progressBar);
        content.addView(text);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Shows the footer for a state of {@link RecyclerViewWithFooter}.
     */
    public void onBindData(View view, int state, CharSequence endText) {
        LinearLayout content = (LinearLayout) ((ViewGroup) view).getChildAt(0);
        View progressBar = content.getChildAt(0);
        TextView text = (TextView) content.getChildAt(1);
        if (state == RecyclerViewWithFooter.STATE_LOADING) {
            content.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            text.setText("加载中...");
        } else if (state == RecyclerViewWithFooter.STATE_END && endText != null && endText.length() > 0) {
            content.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            text.setText(endText);
        } else {
            content.setVisibility(View.GONE);
        }
    }
}
