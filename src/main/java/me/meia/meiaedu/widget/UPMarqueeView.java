/*
 * Cycles a supplied list of views in place, switching every 4000 ms with the loaded in and out
 * animations, and reports taps to an optional listener along with the tapped item's index.
 * setViews replaces all children and starts flipping.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.List;

import me.meia.meiaedu.R;

/**
 * 跑马灯
 */

public class UPMarqueeView extends ViewFlipper {

    private int interval = 4000;
    private int animDuration = 500;
    private OnItemClickListener onItemClickListener;


    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_in);
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out);
        setOutAnimation(animOut);
    }

    public void setViews(final List<View> views){
        // A null or empty list returns at once, leaving the current children and the flipping
        // state unchanged.
        if (views == null || views.size() == 0)return;
        removeAllViews();
        for(int i=0; i<views.size();i++){
            // The index is captured per iteration so each click reports its own position, and the
            // listener is read at click time, so it may be set after setViews.
            final int position = i;
            views.get(i).setOnClickListener(v -> {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(position, views.get(position));
                }
            });
            addView(views.get(i));
        }
        startFlipping();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, View view);
    }
}
