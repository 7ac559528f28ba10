// Stand-in for the audition question view of the video SDK's player UI (not served by any registry):
// a plain overlay that pauses the video while it shows.
package com.polyv.polyvsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

public class PolyvPlayerAuditionView extends TextView {

    private PolyvVideoView mVideoView;

    public PolyvPlayerAuditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setPolyvVideoView(PolyvVideoView videoView) {
        mVideoView = videoView;
    }

    public void show(PolyvQuestionVO question) {
        setText("试听");
        setVisibility(View.VISIBLE);
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
