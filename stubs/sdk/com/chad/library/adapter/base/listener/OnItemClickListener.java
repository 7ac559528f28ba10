/*
 * Taps are detected here from a down and an up on the same row within the touch slop, and only
 * taps are reported; the library's listener also has long-press callbacks for rows and child
 * views.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's item click listener (served by no registry), added
 * with RecyclerView.addOnItemTouchListener: a tap on a row of a {@link BaseQuickAdapter} is
 * reported with the row's data position (header not counted); a tap on a child view that the row
 * registered with BaseViewHolder.addOnClickListener is reported as a child click instead.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private float mDownX, mDownY;
    private View mPressedView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mPressedView = rv.findChildViewUnder(mDownX, mDownY);
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                View itemView = rv.findChildViewUnder(e.getX(), e.getY());
                if (mPressedView != null && itemView == mPressedView
                        && Math.abs(e.getX() - mDownX) <= slop && Math.abs(e.getY() - mDownY) <= slop) {
                    dispatchTap(rv, itemView, e.getX(), e.getY());
                }
                mPressedView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressedView = null;
                break;
            default:
                break;
        }
        return false;
    }

    private void dispatchTap(RecyclerView rv, View itemView, float x, float y) {
        if (!(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(itemView);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position < adapter.getHeaderLayoutCount()) {
            return;
        }
        position -= adapter.getHeaderLayoutCount();
        if (holder instanceof BaseViewHolder) {
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View child = itemView.findViewById(id);
                if (child != null && child.isShown() && isInside(child, itemView, x, y)) {
                    onItemChildClick(adapter, child, position);
                    return;
                }
            }
        }
        onSimpleItemClick(adapter, itemView, position);
    }

    /**
     * Whether the point (in the list's coordinates) lies on the child view of the row.
     */
    private static boolean isInside(View child, View itemView, float x, float y) {
        float left = 0, top = 0;
        View view = child;
        while (view != null) {
            left += view.getLeft() + view.getTranslationX();
            top += view.getTop() + view.getTranslationY();
            if (view == itemView || !(view.getParent() instanceof View)) {
                break;
            }
            view = (View) view.getParent();
            left -= view.getScrollX();
            top -= view.getScrollY();
        }
        return x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
