/*
 * Measures a RecyclerView laid out by a FlowLayoutManager so that, when the parent does not fix
 * its size, it takes the screen width and the full height of its content rather than a scrolling
 * window.
 */
package me.meia.meiaedu.widget.flowlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class NestedRecyclerView extends RecyclerView {

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // The cast throws if another layout manager is set; with none set it is null and only the
        // content height is dropped.
        FlowLayoutManager lm = (FlowLayoutManager) getLayoutManager();
        int wm = MeasureSpec.getMode(widthSpec);
        int w = MeasureSpec.getSize(widthSpec);
        int hm = MeasureSpec.getMode(heightSpec);
        int h = MeasureSpec.getSize(heightSpec);
        if (wm != MeasureSpec.EXACTLY) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            w = dm.widthPixels;
        }
        if (hm != MeasureSpec.EXACTLY) {
            // Any non-exact spec, an at-most limit included, is replaced: top and bottom padding
            // of 8 each plus a reported total of 200 give 216.
            h = getPaddingTop() + getPaddingBottom();
            if (lm != null) {
                h += lm.getTotalHeight();
            }
        }
        setMeasuredDimension(w, h);
    }
}
