/*
 * Shows a white vertical RecyclerView of string options in a full-width drop-down PopupWindow. The
 * adapter marks the selected option, and a tapped row's position goes to whichever
 * OnItemClickListener is set at that moment.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import me.meia.meiaedu.adapter.PopWindowListAdapter;

/**
 * Drop-down list of options under a filter bar; the selected option is shown in bold.
 */
public class ListViewPopWindow extends PopupWindow {

    private PopWindowListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public ListViewPopWindow(Context context, String[] items, String selected) {
        super(context);
        RecyclerView listView = new RecyclerView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new PopWindowListAdapter(context, items, selected);
        // The callback reads mOnItemClickListener at tap time, so the listener can be set after
        // construction; with none set, taps are ignored.
        mAdapter.setOnItemClickListener(position -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        listView.setAdapter(mAdapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        // With focus and outside touches on, a tap outside the list dismisses the popup.
        setOutsideTouchable(true);
    }

    /**
     * Shows the list under the anchor with the given option in bold.
     */
    public void show(View anchor, String selected) {
        // The selection is refreshed before showing, so a reused popup marks the option passed now
        // rather than the one given at construction.
        mAdapter.updateSelect(selected);
        showAsDropDown(anchor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
