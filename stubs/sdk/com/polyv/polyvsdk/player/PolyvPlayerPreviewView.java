// Stand-in for the preview view of the video SDK's player UI (not served by any registry):
// a plain "点击播放" overlay; a tap hides it and calls Callback.onClickStart.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PolyvPlayerPreviewView extends TextView {

    private Callback mCallback;

    public PolyvPlayerPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("点击播放");
        setVisibility(View.GONE);
        setOnClickListener(v -> {
            hide();
            if (mCallback != null) {
                mCallback.onClickStart();
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Shows the preview of the given video. */
    public void show(String vid) {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public interface Callback {
        void onClickStart();
    }
}
