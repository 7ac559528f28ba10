package me.meia.meiaedu.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list that takes the height of all its rows, for lists inside a scrolling parent:
 * there a wrap_content list is given the screen's height as a hint, so it lays out all its rows,
 * not just those that fit the hint, and measures itself by them.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return Integer.MAX_VALUE / 4;
    }
}
