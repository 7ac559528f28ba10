/*
 * Reserves a 1 dp gap to the right of and below each grid item and fills both gaps with a gray
 * line, so neighbouring items are separated by a single line each way.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.utils.DimensionUtils;

/**
 * Draws a thin line to the right of and below every item of a grid.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    public DividerGridItemDecoration(Context context) {
        mPaint.setColor(context.getResources().getColor(R.color.gray_np));
        mSize = DimensionUtils.dp2px(context, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same inset, including the last column and row, so those also get a
        // line on their outer edge.
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom line runs one line width past the right edge, so it also fills the corner
            // where the two lines meet.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + mSize, child.getBottom() + mSize, mPaint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
        }
    }
}
