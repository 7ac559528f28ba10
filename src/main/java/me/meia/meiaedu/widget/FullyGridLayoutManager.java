package me.meia.meiaedu.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that measures all its rows, so the RecyclerView can sit inside a scrolling page with
 * wrap_content height (GridLayoutManager auto-measures its children).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
