// Stand-in for the on-demand player's control bar of the video SDK's player UI (not served by
// any registry): a plain bar with a play/pause button and a full-screen button, shown and
// hidden by the app; the full-screen button asks the app to rotate through
// OnOrientChangedListener.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.polyv.polyvsdk.fragment.PolyvPlayerDanmuFragment;
import com.polyv.polyvsdk.util.PolyvScreenUtils;

public class PolyvPlayerMediaController extends FrameLayout {

    private final TextView mPlayTxt;
    private final TextView mOrientTxt;
    private PolyvVideoView mVideoView;
    private OnOrientChangedListener mOrientChangedListener;
    private boolean mShowing;
    private boolean mDisabled;
    private boolean mPausedByHost;

    public PolyvPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x99000000);
        mPlayTxt = addButton(bar);
        mOrientTxt = addButton(bar);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPlayTxt.setOnClickListener(v -> {
            if (mVideoView == null) {
                return;
            }
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
            updateTexts();
        });
        mOrientTxt.setOnClickListener(v -> {
            if (mOrientChangedListener == null) {
                return;
            }
            if (PolyvScreenUtils.isLandscape(getContext())) {
                mOrientChangedListener.changePortrait();
            } else {
                mOrientChangedListener.changeLandscape();
            }
            updateTexts();
        });
        setVisibility(View.GONE);
    }

    private TextView addButton(LinearLayout bar) {
        TextView txt = new TextView(getContext());
        txt.setTextColor(Color.WHITE);
        txt.setPadding(24, 12, 24, 12);
        bar.addView(txt);
        return txt;
    }

    private void updateTexts() {
        mPlayTxt.setText(mVideoView != null && mVideoView.isPlaying() ? "暂停" : "播放");
        mOrientTxt.setText(PolyvScreenUtils.isLandscape(getContext()) ? "退出全屏" : "全屏");
    }

    /** Binds the bar to the player found in the given player layout. */
    public void initConfig(ViewGroup parent) {
        mVideoView = findVideoView(parent);
    }

    private static PolyvVideoView findVideoView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PolyvVideoView) {
                return (PolyvVideoView) child;
            }
            if (child instanceof ViewGroup) {
                PolyvVideoView found = findVideoView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in's danmaku fragment has nothing to follow the bar. */
    public void setDanmuFragment(PolyvPlayerDanmuFragment danmuFragment) {
    }

    /** The video is ready: the bar shows. */
    public void preparedView() {
        show();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mDisabled) {
            return;
        }
        updateTexts();
        setVisibility(View.VISIBLE);
        mShowing = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        mShowing = false;
    }

    /** Pauses a playing video for the host (its onPause); resume() plays it on. */
    public void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mPausedByHost = true;
        }
        updateTexts();
    }

    public void resume() {
        if (mPausedByHost && mVideoView != null) {
            mVideoView.start();
        }
        mPausedByHost = false;
        updateTexts();
    }

    /** Hides the bar for good (the host is going away). */
    public void disable() {
        hide();
        mDisabled = true;
    }

    /** The stand-in's bar holds only the buttons the app uses, so there is nothing to hide. */
    public void hideUnusedUI() {
    }

    public void setOrientChangedListener(OnOrientChangedListener listener) {
        mOrientChangedListener = listener;
    }

    public interface OnOrientChangedListener {
        void changePortrait();

        void changeLandscape();
    }
}
