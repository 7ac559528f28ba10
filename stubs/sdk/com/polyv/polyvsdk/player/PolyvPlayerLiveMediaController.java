// Stand-in for the live player's control bar of the video SDK's player UI (not served by any
// registry): a plain bar with a full-screen button that asks the app to rotate through
// OnOrientChangedListener.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.polyv.polyvsdk.util.PolyvScreenUtils;

public class PolyvPlayerLiveMediaController extends FrameLayout {

    private final TextView mOrientTxt;
    private OnOrientChangedListener mOrientChangedListener;

    public PolyvPlayerLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOrientTxt = new TextView(context);
        mOrientTxt.setTextColor(Color.WHITE);
        mOrientTxt.setBackgroundColor(0x99000000);
        mOrientTxt.setPadding(24, 12, 24, 12);
        mOrientTxt.setText("全屏");
        addView(mOrientTxt, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mOrientTxt.setOnClickListener(v -> {
            if (mOrientChangedListener == null) {
                return;
            }
            boolean landscape = PolyvScreenUtils.isLandscape(getContext());
            if (landscape) {
                mOrientChangedListener.changePortrait();
            } else {
                mOrientChangedListener.changeLandscape();
            }
            mOrientTxt.setText(landscape ? "全屏" : "退出全屏");
        });
    }

    /** The bar sits over the given player layout; it needs nothing else from it. */
    public void initConfig(RelativeLayout parent) {
    }

    public void setOrientChangedListener(OnOrientChangedListener listener) {
        mOrientChangedListener = listener;
    }

    public interface OnOrientChangedListener {
        void changePortrait();

        void changeLandscape();
    }
}
